// Plain stand-in for the consent SDK's ConsentInfo (no network): the result handed to update
// listeners; no caller reads anything from it.
package ads.consent;

public final class ConsentInfo {
}
