/*
 * Exposes JavaScript-callable methods to a uni-app page. They start a payment through
 * NorrarenPaySDK, switch the launcher icon by enabling one activity-alias and disabling the rest,
 * restore the MainActivity entry, report whether an alias is enabled, and turn on HMS push. The
 * icon methods share the aliases array. Each entry is a suffix that is appended to the package
 * name to form a component class name. changeIcon disables MainActivity and then uses
 * disableOtherAliases to enable the chosen alias and disable the other listed ones;
 * checkdefauleicon reverses this.
 */
package com.lanrafen.lanrafen;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.push.HmsMessaging;
import com.norraren.sdk.NorrarenPaySDK;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class NorrarenPay_Uni extends UniModule {
    private static final String TAGA = "IconChangeModule";
    private ComponentName defaultIcon;   // 默认图标
    private ComponentName alternateIcon1; // 替代图标1
    private ComponentName alternateIcon2; // 替代图标2

    private PackageManager packageManager;

    public final String TAG = "NorrarenPay_Uni";

    public final String Huioneid = "YOUR_NORRAREN_APP_ID";


    /**
     * These are suffixes, not full names. For example, "com.lanrafen.lanrafen" +
     * ".PandoraEntryAlias1" gives the component class name. An alias left out of this list is
     * never disabled by the icon methods.
     */
    String[] aliases = new String[]{
            ".PandoraEntryAlias1",
            ".PandoraEntryAlias2",
            ".PandoraEntryAlias3",
            ".PandoraEntryAlias4",
            ".PandoraEntryAlias5",
            ".PandoraEntryAlias6",
            ".PandoraEntryAlias7",
            ".PandoraEntryAlias8",
            ".PandoraEntryAlias9",
            ".PandoraEntryAlias10",
            ".PandoraEntryAlias11",
            ".PandoraEntryAlias12",
            ".PandoraEntryAlias13",
            ".PandoraEntryAlias14",
            ".PandoraEntryAlias15",
            ".PandoraEntryAlias16",
            ".PandoraEntryAlias17",
            ".PandoraEntryAlias18",
            ".PandoraEntryAlias19",
            ".PandoraEntryAlias20",
            ".PandoraEntryAlias21",
            ".PandoraEntryAlias22",
            ".PandoraEntryAlias23",
            ".PandoraEntryAlias24",
            ".PandoraEntryAlias25"
    };

    @UniJSMethod(uiThread = true)
    public void init(String qrInfo) {
        // The SDK is initialised with the app id, and pay starts with the QR string. Only the
        // error callback is handled, and it shows the error message as a long toast. Returning
        // null satisfies the Kotlin lambda's Unit return type.
        NorrarenPaySDK.Companion
                .init(mUniSDKInstance.getContext(), Huioneid)
                .pay(qrInfo, "huionetoxm", errorResult -> {
                    Toast.makeText(mUniSDKInstance.getContext(), errorResult.getMsg(), Toast.LENGTH_LONG).show();
                    return null;
                });

    }

    @UniJSMethod(uiThread = true)
    public void changeIcon(String aliasName, UniJSCallback callback) {
        Log.d(TAGA, "changeIcon aliasName: " + aliasName);

        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();

        String packageName = mUniSDKInstance.getContext().getPackageName();
        Log.d(TAGA, "changeIcon packageName: " + packageName);

        // MainActivity is disabled before the alias state is read. It therefore stays off even
        // when the method reports that the alias was already enabled, or when it fails.
        ComponentName componentName = new ComponentName(mUniSDKInstance.getContext(), "com.lanrafen.lanrafen.MainActivity");

        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);


        Log.d(TAGA, "changeIcon called with alias: " + packageName + aliasName);

        ComponentName aliasComponent = new ComponentName(packageName, packageName + aliasName);

        Log.d(TAGA, "changeIcon ComponentName: " + aliasComponent.flattenToString());

        try {
            // 获取当前图标的组件状态
            int componentState = pm.getComponentEnabledSetting(aliasComponent);
            Log.d(TAGA, "changeIcon Component state: " + componentState);

            // getComponentEnabledSetting returns DEFAULT for a component still at its manifest
            // state. So only an alias enabled explicitly at runtime counts as already enabled;
            // every other state falls through to enabling it.
            if (componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                if (callback != null) {
                    callback.invoke("Icon already enabled");
                }
            } else {
                // 禁用其他图标
                disableOtherAliases(pm, packageName + aliasName);

                if (callback != null) {
                    callback.invoke("Icon changed successfully");
                }
            }
        } catch (Exception e) {
            Log.e(TAGA, " changeIcon Error changing icon", e);
            if (callback != null) {
                callback.invoke("Error changing icon: " + e.getMessage());
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void checkdefauleicon() {
        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();

        String packageName = mUniSDKInstance.getContext().getPackageName();
        // MainActivity is enabled and all 25 listed aliases are disabled. No callback is taken, so
        // the page receives no result.
        ComponentName componentName = new ComponentName(packageName, packageName + ".MainActivity");

        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        for (String alias : aliases) {
            Log.e(TAGA, "alias:" + alias);

            String aliasName = packageName + alias;
            pm.setComponentEnabledSetting(
                    new ComponentName(packageName, aliasName),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

    @UniJSMethod(uiThread = true)
    public void checkicon(String aliasName, UniJSCallback callback) {
        Log.d(TAGA, "aliasName: " + aliasName);

        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();

        // ".PandoraEntryAlias3" is answered with 200 without reading the package manager at all.
        if (aliasName.equals(".PandoraEntryAlias3")) {
            if (callback != null) {
                callback.invoke(200);
            }
            return;
        }

        String packageName = mUniSDKInstance.getContext().getPackageName();
        Log.d(TAGA, "packageName: " + packageName);

        ComponentName componentName = new ComponentName(packageName, packageName + aliasName);
        Log.d(TAGA, "ComponentName: " + componentName.flattenToString());

        try {
            int componentState = pm.getComponentEnabledSetting(componentName);
            Log.d(TAGA, "Component state: " + componentState);

            // 200 means the component was explicitly enabled. Any other state, including DEFAULT,
            // gives 400. An exception gives a string instead of a number, so callers receive
            // either type.
            if (componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                Log.d(TAGA, "Component state: " + 200);
                if (callback != null) {
                    callback.invoke(200);
                }
            } else {
                Log.d(TAGA, "Component state: " + 400);
                if (callback != null) {
                    callback.invoke(400);
                }
            }
        } catch (Exception e) {
            Log.e(TAGA, "Error changing icon", e);
            if (callback != null) {
                callback.invoke("Error changing icon: " + e.getMessage());
            }
        }
    }

    /**
     * The given alias is enabled first, then every listed alias whose full name differs is
     * disabled. If enabledAlias matches none of the list, it stays enabled and all 25 are
     * disabled. DONT_KILL_APP keeps the process running through each change.
     */
    private void disableOtherAliases(PackageManager pm, String enabledAlias) {
        Log.e(TAGA, "enabledAlias:" + enabledAlias);

        String packageName = mUniSDKInstance.getContext().getPackageName();
        Log.e(TAGA, "packageName:" + packageName);

        pm.setComponentEnabledSetting(
                new ComponentName(mUniSDKInstance.getContext(), enabledAlias),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );

        Log.d(TAGA, "enabled alias: " + enabledAlias);

        for (String alias : aliases) {
            Log.e(TAGA, "alias:" + alias);

            String aliasName = packageName + alias;
            if (!aliasName.equals(enabledAlias)) {
                pm.setComponentEnabledSetting(
                        new ComponentName(mUniSDKInstance.getContext(), aliasName),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );

                Log.d(TAGA, "Disabled alias: " + aliasName);
            }
        }

    }

    @UniJSMethod(uiThread = true)
    public void initpush(String arg) {
        inithw();
    }

    private void inithw() {
        HmsMessaging instance = HmsMessaging.getInstance(mUniSDKInstance.getContext());
        // turnOnPush completes asynchronously, and its outcome is only logged, so initpush returns
        // before push is actually on.
        instance.turnOnPush().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.i(TAGA, "turnOnPush Complete");
                    } else {
                        Log.e(TAGA, "turnOnPush failed: " + task.getException());
                    }
                }
        );
    }
}
