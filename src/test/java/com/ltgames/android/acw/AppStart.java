package com.ltgames.android.acw;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start here (see README): mvn -B -q test -Dtest=AppStart -Dstart=FILE.
 * Builds the game activity with the stand-in server running, then plays each line of FILE:
 * "method message" goes to UnityPlayerActivity.setExternalInterfaces; the host lines are
 * back, click TEXT, type TEXT (into the first empty field in front), grant, deny and
 * result ok|cancel [key=value ...] (answers the outside screen started last; the purchase screen
 * always answers unpaid). After each line it prints what Unity received, the toasts, the screen
 * and the dialog in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start")), StandardCharsets.UTF_8);
        AppHost host = AppHost.start();
        try {
            System.out.println("> (start)");
            report(host);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                host.pause(3000);
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    play(host, parts[0], arg);
                } catch (AppHost.ExitTrapped e) {
                    System.out.println("  the app ended the process: " + e.getMessage());
                    return;
                }
                report(host);
            }
        } finally {
            host.close();
        }
    }

    private static void play(AppHost host, String command, String arg) {
        switch (command) {
            case "back": host.back(); break;
            case "click": host.click(arg); break;
            case "type": host.type(arg); break;
            case "grant": host.permissions(true); break;
            case "deny": host.permissions(false); break;
            case "result": result(host, arg); break;
            default: host.unity(command, arg);
        }
    }

    private static void result(AppHost host, String arg) {
        if (host.pending.isEmpty()) {
            throw new AssertionError("no outside screen is waiting for a result");
        }
        String action = host.pending.get(host.pending.size() - 1).intent.getAction();
        if (PlayBillingService.ACTION_PURCHASE.equals(action)) {
            host.answer(action, Activity.RESULT_CANCELED, PlayBillingService.unpaidResult());
            return;
        }
        String[] words = arg.split(" ");
        Intent data = new Intent();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        host.answer(action, "ok".equals(words[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private static int outsideSeen;

    private static void report(AppHost host) {
        for (Intent intent : host.outside.subList(outsideSeen, host.outside.size())) {
            System.out.println("  started: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getExtras() != null ? " " + new java.util.TreeSet<>(intent.getExtras().keySet()) : ""));
        }
        outsideSeen = host.outside.size();
        for (String message : host.newUnityMessages()) {
            System.out.println("  unity: " + message);
        }
        for (String toast : host.newToasts()) {
            System.out.println("  toast: " + toast);
        }
        Activity front = host.front();
        if (front != host.activity) {
            System.out.println("  screen: " + front.getClass().getSimpleName());
        }
        if (host.frontDialog() != null || front != host.activity) {
            System.out.println("  shows: " + TextUtils.join(" | ", host.texts()));
        }
        for (int i = 0; i < host.pending.size(); i++) {
            System.out.println("  waiting: " + host.pending.get(i).intent.getAction());
        }
    }
}
