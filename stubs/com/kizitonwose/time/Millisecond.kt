// Stand-in for kizitonwose Time's Millisecond unit (the library is not served): the unit of Interval.inMilliseconds.
package com.kizitonwose.time

class Millisecond
