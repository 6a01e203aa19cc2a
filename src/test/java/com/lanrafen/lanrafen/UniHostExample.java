/*
 * Runs NorrarenPay_Uni outside uni-app by reading a list of calls from the calls system property.
 * It invokes each matching @UniJSMethod method and then prints the callback results, the icon
 * module's logs, the latest toast and the next started activity. For example, -Dcalls="changeIcon
 * .PandoraEntryAlias2; checkicon .PandoraEntryAlias2" switches the icon and then prints "checkicon
 * .PandoraEntryAlias2 -> 200".
 */
package com.lanrafen.lanrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: does the uni-app runtime's part, calling the module's methods named in -Dcalls ("method argument; ..."). */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NorrarenPay_Uni module = new NorrarenPay_Uni();
        module.mUniSDKInstance = new UniModule.UniSDKInstance(app);
        // With calls unset, the single empty name matches no method, and the run stops with
        // IllegalArgumentException.
        for (String call : System.getProperty("calls", "").trim().split("\\s*;\\s*")) {
            // A limit of 2 keeps everything after the first whitespace as one argument string.
            String[] parts = call.split("\\s+", 2);
            Method method = Arrays.stream(NorrarenPay_Uni.class.getMethods())
                    .filter(m -> m.getName().equals(parts[0]) && m.isAnnotationPresent(UniJSMethod.class))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No @UniJSMethod " + parts[0]));
            UniJSCallback callback = data -> System.out.println(call + " -> " + data);
            // Arrays.copyOf trims the argument and callback to the method's parameter count, so a
            // method with no parameters gets none and a one-parameter method gets only the string.
            Object[] args = {parts.length > 1 ? parts[1] : "", callback};
            method.invoke(module, Arrays.copyOf(args, method.getParameterCount()));
        }
        ShadowLog.getLogsForTag("IconChangeModule").forEach(log -> System.out.println("log: " + log.msg));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
    }
}
