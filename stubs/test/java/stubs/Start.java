// Start example (not a test): starts the stand-in bank server, sets the phone up, launches SS with the launcher intent under Robolectric, runs the looper and prints each screen and dialog the app reaches.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altetix.mgb.mgb.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class Start {
    private static String shown = "";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the app until it starts one of its screens, printing each dialog and screen it reaches. */
    private static Intent follow() throws InterruptedException {
        Intent[] started = new Intent[1];
        Phone.until(() -> {
            print(Phone.text());
            started[0] = shadowOf(Phone.app()).getNextStartedActivity();
            if (started[0] != null) {
                String name = started[0].getComponent() != null ? started[0].getComponent().getClassName() : null;
                System.out.println("screen:  " + (name != null ? name.substring(name.lastIndexOf('.') + 1)
                        : "(system) " + started[0].getAction()));
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    private static void print(String dialog) {
        String text = dialog.trim();
        if (!text.isEmpty() && !text.equals(shown)) {
            System.out.println("dialog:  " + text.replace("\n", "\n         "));
        }
        shown = text;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            BankServer.start();
            System.out.println("bank server (stand-in): " + System.getProperty("bank.server"));
            Phone.setUp("start-device");
            System.out.println("screen:  SS (launcher intent)");
            Phone.launch();
            Activity binding = Phone.start(follow());
            System.out.println("press:   " + binding.getString(R.string.continues));
            binding.findViewById(R.id.continue_button).performClick();
            print(Phone.dialog(binding.getString(R.string.proceed)));
            System.out.println("press:   " + binding.getString(R.string.proceed));
            Phone.press(binding.getString(R.string.proceed));
            Phone.until(() -> Phone.sms() != null);
            System.out.println("SMS:     \"" + String.join("", Phone.sms().getParts()) + "\" to " + Phone.sms().getDestinationAddress()
                    + ", sent, handed to the bank and delivered");
            Phone.deliverSms(true);
            Phone.start(follow());
            follow();
        }
    }
}
