package garratro.turboeditor.activity;

import android.support.v7.app.AppCompatActivity;

import garratro.turboeditor.preferences.PreferenceHelper;
import standin.ads.AdService;
import standin.billing.BillingService;

/**
 * Base of ClientActivity: the pro upgrade purchase and the ads, both through the stand-ins in
 * stubs/.
 */
public abstract class InAppClientActivity extends AppCompatActivity {

    private static final String SKU_PRO = "pro_upgrade";

    /**
     * Only a paid answer turns pro on.
     */
    public void purchasePro() {
        BillingService.purchase(this, SKU_PRO, new BillingService.Listener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                if (paid)
                    PreferenceHelper.setIsPro(InAppClientActivity.this, true);
            }
        });
    }

    public void showAd() {
        AdService.requestAd();
    }
}
