// Stand-in for the time-duration picker's TimeDurationUtil (mobi.upod, the library is not
// served): turns a duration in milliseconds into whole minutes.
package mobi.upod.timedurationpicker;

public class TimeDurationUtil {

    public static int minutesOf(long duration) {
        return (int) (duration / 60000L);
    }
}
