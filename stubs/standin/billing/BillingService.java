package standin.billing;

import android.app.Activity;

/**
 * Plain stand-in for the app-store billing service, which is not rebuilt here. Every purchase is
 * answered unpaid, unless a test has called setAnswerPaidForTests(true).
 */
public final class BillingService {

    private static boolean answerPaid;

    private BillingService() {
    }

    public interface Listener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    /**
     * Answers at once through the listener; no store is asked.
     */
    public static void purchase(Activity activity, String sku, Listener listener) {
        listener.onPurchaseFinished(sku, answerPaid);
    }

    /**
     * For tests only: makes the following purchases answer paid (true) or unpaid (false).
     */
    public static void setAnswerPaidForTests(boolean paid) {
        answerPaid = paid;
    }
}
