// The run command's entry point (not a test): starts the stand-in servers and the app as the phone
// would, through Robolectric's JUnit runner over PhoneRun, which prints what the screen holds.
package stubs.server;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppLauncher {
    private AppLauncher() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println("the start failed: " + failure.getMessage());
            System.err.println(failure.getTrace());
        }
        // Robolectric and the stand-ins leave worker threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
