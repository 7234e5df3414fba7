// Stand-in for the ad SDK (not rebuilt here): a request for an ad.
package scarads;

public class AdRequest {
}
