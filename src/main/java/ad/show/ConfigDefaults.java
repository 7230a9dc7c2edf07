/*
 * Exposes one shared PlacementIds value as an interface constant, created once when the interface
 * is first initialised; createConfig returns the PlacementIds singleton, so every reader of config
 * sees that same object.
 */
package ad.show;

import strings.StringDecoder;

public interface ConfigDefaults {
    public static final PlacementIds config = createConfig();

    static PlacementIds createConfig() {
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");
        StringDecoder.StringDecoder.decode("", "");

        return PlacementIds.INSTANCE;
    }
}
