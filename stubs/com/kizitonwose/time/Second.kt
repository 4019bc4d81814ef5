// Stand-in for kizitonwose Time's Second unit (the library is not served), with its Number.seconds.
package com.kizitonwose.time

class Second

val Number.seconds: Interval<Second>
    get() = Interval(toLong(), 1000)
