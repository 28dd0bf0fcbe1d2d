/*
 * Keeps one shared network sampler running while at least one caller has asked for it, counting
 * start and stop calls so that only the first start and the last stop touch the sampler. While it
 * runs, each sample it reports is posted on the default EventBus as a TrafficSampleEvent. Slow and
 * recover events from the bus switch the sampler between a fixed long period and the period it had
 * before.
 */
package bark.cleaner.manager;

import bark.cleaner.n2.model.event.RecoverFrequencyEvent;
import bark.cleaner.n2.model.event.SlowFrequencyEvent;
import bark.cleaner.n2.model.event.TrafficSampleEvent;
import bark.cleaner.n2.util.NetworkSampler;
import bark.cleaner.model.pojo.TrafficStats2;
import bark.cleaner.report.Logger;
import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

public class SampleManager {

    private static SampleManager sharedInstance;
    // Period to restore once the sampler is sped up again
    private long savedPeriod = 3000L;
    // Number of callers that currently want the sampler running
    private AtomicInteger refCount = new AtomicInteger(0);
    private SampleDataListener listener = new SampleDataListener();
    private NetworkSampler sampler = new NetworkSampler("single-sampler");

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each building one.
     */
    public static SampleManager instance() {
        if (sharedInstance == null) {
            synchronized (SampleManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new SampleManager();
                }
            }
        }
        return sharedInstance;
    }

    private SampleManager() {
        refCount.set(0);
        // Registering lets EventBus call the onEventAsync methods, which it runs off the posting
        // thread.
        EventBus.getDefault().register(this);
    }

    private void log(String log) {
        Logger.debug("sample-manager", log);
    }

    private void postSample(TrafficStats2 stats) {
        EventBus.getDefault().post(new TrafficSampleEvent(stats));
    }

    private void startSampling() {
        sampler.start();
        sampler.addListener(listener);
    }

    private void stopSampling() {
        sampler.stop();
        sampler.removeListener(listener);
    }

    /**
     * Only a call made while the count is zero starts the sampler; for start, start, stop, stop,
     * the sampler starts on the first call and stops on the last.
     */
    public void start() {
        if (refCount.get() == 0) {
            startSampling();
            log("start sampler!");
        } else {
            log("already started!");
        }
        refCount.getAndIncrement();
    }

    public void stop() {
        // decrementAndGet returns the count after the decrement, so the sampler stops only when it
        // reaches zero.
        if (refCount.decrementAndGet() == 0) {
            stopSampling();
            log("stop sampler");
        } else {
            log("already stopped!");
        }
    }

    private void slowDown() {
        // Keeps the current period so a later recover event can put it back; a second slow event
        // keeps the period saved by the first.
        if (sampler.getSamplePeriod() != 1800000L) {
            savedPeriod = sampler.getSamplePeriod();
        }
        sampler.setSamplePeriod(1800000L);
        log("slow frequency!");
    }

    /**
     * Clearing savedPeriod makes a repeated recover a no-op: from 3000, slow saves 3000 and sets
     * 1800000, recover restores 3000, and a second recover changes nothing.
     */
    private void restoreFrequency() {
        if (savedPeriod > 0L) {
            sampler.setSamplePeriod(savedPeriod);
            savedPeriod = 0L;
        }
        log("recover frequency!");
    }

    /**
     * EventBus picks the handler by parameter type, so the marker's contents are not read.
     */
    public void onEventAsync(SlowFrequencyEvent marker) {
        slowDown();
    }

    public void onEventAsync(RecoverFrequencyEvent marker) {
        restoreFrequency();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards each sample to the bus wrapped in an TrafficSampleEvent.
     */
    class SampleDataListener implements bark.cleaner.n2.listener.DataListener {
        @Override
        public void updateData(TrafficStats2 stats) {
            // Runs whenever the sampler reports data, which happens only between startSampling and
            // stopSampling.
            postSample(stats);
        }
    }
}
