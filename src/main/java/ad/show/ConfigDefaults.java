package ad.show;

import strings.StringDecoder;

public interface ConfigDefaults {
    public static final AdTypeCheck config = createConfig();

    static AdTypeCheck createConfig() {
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

        return AdTypeCheck.INSTANCE;
    }
}
