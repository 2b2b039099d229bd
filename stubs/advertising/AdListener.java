// Plain stand-in for the ad SDK's AdListener (no network, no real ads): no ad events are raised.
package advertising;

public abstract class AdListener {
}
