/*
 * The start: runs the app on the Robolectric host. The platform server stand-in runs, the launcher
 * activity comes up, the system's part is played for what the app starts, and every log line
 * (UnitySendMessage's, the SDK's) is printed.
 */
package host;

import com.dorvafen.backend.PollingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PlatformServer.start();
		Device device = new Device();
		device.launch();
		device.runStarted();
		// PollingService fetches the order id and makes the random string off the main thread
		Device.waitFor(() -> PollingService.orderId != null && PollingService.randomString != null, 10000);
		System.out.println("[device] order id " + PollingService.orderId + ", random string "
				+ PollingService.randomString + ", language " + PollingService.currentLanguage);
		PlatformServer.stop();
	}
}
