/*
 * Bundle lifecycle hooks: start builds one publisher from the context and starts it, then gives it
 * to a new kernel, which is registered once under both interface names so either lookup returns
 * that same object; stop unregisters that registration, then stops the publisher.
 */
package seeme.brainstorming.kernel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import seeme.brainstorming.kernel.message.OsgiBrainstormingMessagePublisher;
import seeme.brainstorming.service.api.BrainstormingManagerService;
import seeme.brainstorming.service.api.BrainstormingSyncService;

/**
 * Starts the bundle: registers the kernel as BrainstormingManagerService and
 * BrainstormingSyncService, and hands its messages to the registered BrainstormingObservers.
 */
public class Activator implements BundleActivator {
    private OsgiBrainstormingMessagePublisher publisher;
    private ServiceRegistration<?> registration;

    @Override
    public void start(BundleContext context) {
        publisher = new OsgiBrainstormingMessagePublisher();
        publisher.setContext(context);
        publisher.start();
        BrainstormingKernel kernel = new BrainstormingKernel();
        kernel.setMessagePublisher(publisher);
        // A null properties dictionary registers the service with no extra service properties.
        registration = context.registerService(new String[] {
            BrainstormingManagerService.class.getName(), BrainstormingSyncService.class.getName() }, kernel, null);
    }

    @Override
    public void stop(BundleContext context) {
        // Both fields are assigned only in start, so stop depends on start having completed first.
        registration.unregister();
        publisher.stop();
    }
}
