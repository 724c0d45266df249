package standin.ads;

/**
 * Plain stand-in for the ad network, which is not rebuilt here. It shows no ad and only counts
 * the requests, so a test can see that an ad was asked for.
 */
public final class AdService {

    private static int requestCount;

    private AdService() {
    }

    public static synchronized void requestAd() {
        requestCount++;
    }

    public static synchronized int getRequestCount() {
        return requestCount;
    }
}
