// Stand-in for kizitonwose Time's Interval (the library is not served): a length of time in unit T.
package com.kizitonwose.time

class Interval<out T>(val longValue: Long, private val millisPerUnit: Long) {
    val inMilliseconds: Interval<Millisecond>
        get() = Interval(longValue * millisPerUnit, 1)
}
