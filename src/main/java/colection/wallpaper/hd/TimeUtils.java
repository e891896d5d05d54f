/*
 * Converts playback positions between milliseconds, whole-second percentages and display strings.
 */
package colection.wallpaper.hd;

public class TimeUtils {
    /**
     * Both values are cut to whole seconds before dividing, so 45,500 of 180,000 ms gives 45 of
     * 180, which is 25. A total under one second makes the divisor zero: the result is 0 when
     * progress is also under one second and Integer.MAX_VALUE otherwise.
     */
    public int percentage(long progress, long total){
        int iProgress=(int) (progress/1000);
        int iTotal   =(int) (total/1000);
        return (Double.valueOf(((double) iProgress / (double) iTotal)*100).intValue());
    }
    /**
     * Hours appear only when nonzero, and minutes are never padded. 3,725,000 ms gives 1:2:05, and
     * 65,000 ms gives 1:05.
     */
    public String formatTime(long milliseconds) {
        String finalTimerString = "";
        String secondsString    = "";

        int hours       = (int)(milliseconds / (1000*60*60));
        int minutes     = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds     = (int)((milliseconds % (1000*60*60)) % (1000*60) / 1000);

        if(hours > 0){
            finalTimerString = hours + ":";
        }

        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }
    /**
     * Works in whole seconds and truncates. 50 percent of 185,500 ms uses 185 seconds, gives 92.5,
     * keeps 92 and returns 92,000.
     */
    public int percentToMillis(int progress, int duration) {
        int currentDuration = duration / 1000;
        int currentPosition = (int) (((double) progress / 100.0) * currentDuration);
        return currentPosition * 1000;
    }
}
