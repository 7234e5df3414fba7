// Stand-in for the ad SDK's loader (not rebuilt here): told when loading ends.
package scarloader;

public interface LoadListener {
}
