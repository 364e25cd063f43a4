/*
 * Delivers each brainstorming message synchronously to every observer registered in the OSGi
 * service registry. setContext must be called before start, which opens a service tracker on the
 * observer interface; stop closes it. publish reads the tracker's current services and calls each
 * observer in turn on the caller's thread.
 */
package seeme.brainstorming.kernel.message;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

import seeme.brainstorming.message.BrainstormingMessage;
import seeme.brainstorming.message.BrainstormingMessagePublisher;
import seeme.brainstorming.message.BrainstormingObserver;

public class OsgiBrainstormingMessagePublisher implements BrainstormingMessagePublisher {

    private BundleContext context;
    private ServiceTracker<BrainstormingObserver, BrainstormingObserver> observerTracker;

    public void setContext(BundleContext context) {
        this.context = context;
    }

    public void start() {
        observerTracker = new BrainstormingObserverTracker(context);
        observerTracker.open();
    }

    public void stop() {
        observerTracker.close();
    }

    @Override
    public void publish(BrainstormingMessage message) {
        // Zero means the tracker has seen no observer change since it was opened, so nothing is
        // delivered.
        int count = observerTracker.getTrackingCount();
        if (count == 0) {
            return;
        }
        
        // Slots the tracker does not fill stay null in this new array and are skipped below.
        BrainstormingObserver[] observers = observerTracker.getServices(new BrainstormingObserver[count]);
        for (BrainstormingObserver observer : observers) {
            if(observer != null) {
                observer.onBrainstormingMessage(message);
            }
        }
    }

    private class BrainstormingObserverTracker extends ServiceTracker<BrainstormingObserver, BrainstormingObserver> {

        private BrainstormingObserverTracker(BundleContext context) {
            super(context, BrainstormingObserver.class, null);
        }

    }

}
