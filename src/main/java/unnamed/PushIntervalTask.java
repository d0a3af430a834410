/*
 * Timer task that notifies the push service of each tick and then lengthens its interval by one
 * step, restarting the timer so the new interval takes effect.
 */
package unnamed;

import java.util.TimerTask;

import org.sytavik.wbpalmstar.platform.push.PushService;

public final class PushIntervalTask extends TimerTask
{
    final PushService pushService;

    public PushIntervalTask(PushService pushservice)
    {
        super();
        pushService = pushservice;
    }

    // Steps the interval up (2 min -> 15 min -> 30 min -> 1 h -> 2 h) and restarts the timer
    @Override
    public final void run()
    {
        // The tick runs before the interval is changed, so it is handled under the interval that
        // just fired.
        PushService.onTimerTick(pushService);
        // Only the first step checks the backoff flag; later steps run unconditionally, and the
        // largest value has no branch, so the interval stays there.
        if (PushService.isIntervalBackoffEnabled(pushService) && PushService.getInterval(pushService) == 0x1d4c0L) {
            PushService.setInterval(pushService, 0xdbba0L);
            PushService.restartTimer(pushService);
        } else
        if (PushService.getInterval(pushService) == 0xdbba0L) {
            PushService.setInterval(pushService, 0x1b7740L);
            PushService.restartTimer(pushService);
        } else
        if (PushService.getInterval(pushService) == 0x1b7740L) {
            PushService.setInterval(pushService, 0x36ee80L);
            PushService.restartTimer(pushService);
        } else
        if (PushService.getInterval(pushService) == 0x36ee80L) {
            PushService.setInterval(pushService, 0x6ddd00L);
            PushService.restartTimer(pushService);
        }
    }
}
