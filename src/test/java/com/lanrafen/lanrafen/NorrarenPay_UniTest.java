/*
 * Checks the NorrarenPay_Uni module's JavaScript-facing methods under Robolectric: launcher icon
 * switching through component enabled states, the icon queries, the push start-up log and the
 * payment hand-off to the wallet. The results list collects whatever the module passes to its
 * callbacks, and decrypt reverses the AES encryption so the payment parameters can be read back
 * from the launched URI. JUnit builds a new instance for each test, so the module, its SDK
 * instance and the results start fresh every time.
 */
package com.lanrafen.lanrafen;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.util.Base64;

import c.AesCipher;
import io.dcloud.feature.uniapp.common.UniModule;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NorrarenPay_UniTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NorrarenPay_Uni module = new NorrarenPay_Uni();
    private final List<Object> results = new ArrayList<>();

    {
        // Gives the module the SDK instance, and through it the Application context, that the
        // uni-app runtime would otherwise hand it.
        module.mUniSDKInstance = new UniModule.UniSDKInstance(app);
    }

    private int state(String name) {
        // Names are given relative to the package, so ".MainActivity" becomes the package name
        // followed by .MainActivity.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + name));
    }

    private static String decrypt(String base64) throws Exception {
        // Arrays.copyOf cuts the key's UTF-8 bytes to 32 or pads them with zero bytes, giving a
        // 256-bit AES key.
        byte[] key = Arrays.copyOf(new AesCipher().key.getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The ciphertext travels as Base64, so it is decoded before the AES/ECB/PKCS5Padding
        // decryption.
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Test
    public void changeIconEnablesOnlyTheChosenAlias() {
        module.changeIcon(".PandoraEntryAlias2", results::add);
        // The second call on the same alias takes the already-enabled path, which reports a
        // different message.
        module.changeIcon(".PandoraEntryAlias2", results::add);

        assertEquals(List.of("Icon changed successfully", "Icon already enabled"), results);
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(".MainActivity"));
        for (String alias : module.aliases) {
            int expected = alias.equals(".PandoraEntryAlias2") ? COMPONENT_ENABLED_STATE_ENABLED : COMPONENT_ENABLED_STATE_DISABLED;
            assertEquals(alias, expected, state(alias));
        }
    }

    @Test
    public void checkdefauleiconRestoresMainActivity() {
        // Passing a null callback expects changeIcon to work without one.
        module.changeIcon(".PandoraEntryAlias7", null);
        module.checkdefauleicon();

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(".MainActivity"));
        for (String alias : module.aliases) {
            assertEquals(alias, COMPONENT_ENABLED_STATE_DISABLED, state(alias));
        }
    }

    @Test
    public void checkiconAnswers200OnlyForTheEnabledAlias() {
        module.changeIcon(".PandoraEntryAlias2", null);
        module.checkicon(".PandoraEntryAlias2", results::add);
        module.checkicon(".PandoraEntryAlias5", results::add);

        assertEquals(List.of(200, 400), results);
    }

    @Test
    public void initpushTurnsOnPush() {
        module.initpush("");

        assertTrue(ShadowLog.getLogsForTag("IconChangeModule").stream().anyMatch(log -> log.msg.equals("turnOnPush Complete")));
    }

    @Test
    public void payOpensTheWalletWithEncryptedParams() throws Exception {
        module.init("ORDER-1");

        Uri uri = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("norrarenpay", uri.getScheme());
        JSONObject params = new JSONObject(decrypt(uri.getQueryParameter("params")));
        JSONObject extParams = params.getJSONObject("extParams");
        // Joining two fields into one string compares both in a single assertion; huionetoxm is
        // the scheme the module sends.
        assertEquals("ORDER-1 huionetoxm", params.getString("orderNo") + " " + params.getString("scheme"));
        assertEquals("com.lanrafen.lanrafen", extParams.getString("appPackageName"));
        assertEquals("1.4.71 ANDROID", extParams.getString("version") + " " + extParams.getString("client"));
    }

    @Test
    public void payWithoutTheWalletShowsTheError() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // matches the intent, which drives the missing-wallet branch.
        shadowOf(app).checkActivities(true);
        module.init("ORDER-1");

        assertEquals("Wallet app not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encryptGivesBase64OfAes256Ecb() throws Exception {
        // Round-trips mixed Chinese and ASCII text, so the UTF-8 handling on both sides is
        // covered.
        assertEquals("支付 pay", decrypt(new AesCipher().encrypt("支付 pay")));
    }
}
