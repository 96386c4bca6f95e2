/*
 * Translates between locale-style tags such as "en_US" and hexadecimal code strings such as
 * "0x0409", in either direction, through one fixed table. The static initializer fills an
 * insertion-ordered map once at class load and then freezes it. getLanguageCode scans that map,
 * matches the input against each key and each value while ignoring case, and returns the other
 * side of the first hit. Nothing changes after class loading, so calls need no ordering and share
 * no mutable state. Input that matches nothing, including null or an empty string, yields
 * ERROR_STRING rather than null.
 */
package com.cylarex.jabraservice.fwu;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members: the lookup table and the one lookup method that searches it in both
 * directions.
 */
public class LanguageCodeUtil
{
    /**
     * Sentinel returned by getLanguageCode for null, empty or unmatched input; it is neither a key
     * nor a value in LANG_MAP, so callers can detect a failed lookup by comparing against this
     * constant instead of checking for null.
     */
    public static final String ERROR_STRING = "no language found";

    /**
     * Key-to-code table; each key is a language subtag, optionally followed by a script and/or
     * region joined with underscores, and each value is a "0x"-prefixed four-digit hex string with
     * upper-case digits. It is read only through getLanguageCode, which searches both columns.
     */
    private static final Map<String, String> LANG_MAP;
    static {
        // A LinkedHashMap rather than a HashMap because getLanguageCode returns the first match in
        // iteration order; with insertion order fixed, the key that a shared value resolves to
        // depends only on the order of the put calls below, so reordering them can change
        // reverse-lookup results.
        Map<String, String> languageMap = new LinkedHashMap<String, String>();
        // Entries run in blocks per language, usually the bare language key followed by its
        // regional variants; the bare key lets a lookup of just "af" succeed without a region.
        languageMap.put("af", "0x0036");
        languageMap.put("af_ZA", "0x0436");
        languageMap.put("sq", "0x001C");
        languageMap.put("sq_AL", "0x041C");
        languageMap.put("gsw_FR", "0x0484");
        languageMap.put("am_ET", "0x045E");
        languageMap.put("ar", "0x0001");
        languageMap.put("ar_DZ", "0x1401");
        languageMap.put("ar_BH", "0x3C01");
        languageMap.put("ar_EG", "0x0C01");
        languageMap.put("ar_IQ", "0x0801");
        languageMap.put("ar_JO", "0x2C01");
        languageMap.put("ar_KW", "0x3401");
        languageMap.put("ar_LB", "0x3001");
        languageMap.put("ar_LY", "0x1001");
        languageMap.put("ar_MA", "0x1801");
        languageMap.put("ar_OM", "0x2001");
        languageMap.put("ar_QA", "0x4001");
        languageMap.put("ar_SA", "0x0401");
        languageMap.put("ar_SY", "0x2801");
        languageMap.put("ar_TN", "0x1C01");
        languageMap.put("ar_AE", "0x3801");
        languageMap.put("ar_YE", "0x2401");
        languageMap.put("hy", "0x002B");
        languageMap.put("hy_AM", "0x042B");
        languageMap.put("as_IN", "0x044D");
        languageMap.put("az", "0x002C");
        // Keys with a script subtag, such as "az_Cyrl_AZ", must be queried in full: matching is
        // exact apart from case, so "az_AZ" or "az-Cyrl-AZ" returns ERROR_STRING.
        languageMap.put("az_Cyrl_AZ", "0x082C");
        languageMap.put("az_Latn_AZ", "0x042C");
        languageMap.put("ba_RU", "0x046D");
        languageMap.put("eu", "0x002D");
        languageMap.put("eu_ES", "0x042D");
        languageMap.put("be", "0x0023");
        languageMap.put("be_BY", "0x0423");
        languageMap.put("bn_BD", "0x0845");
        languageMap.put("bn_IN", "0x0445");
        languageMap.put("bs_Cyrl_BA", "0x201A");
        languageMap.put("bs_Latn_BA", "0x141A");
        languageMap.put("br_FR", "0x047E");
        languageMap.put("bg", "0x0002");
        languageMap.put("bg_BG", "0x0402");
        languageMap.put("ca", "0x0003");
        languageMap.put("ca_ES", "0x0403");
        languageMap.put("zh_HK", "0x0C04");
        languageMap.put("zh_MO", "0x1404");
        languageMap.put("zh_CN", "0x0804");
        // Chinese has only script and region keys here, with no bare "zh" entry, so a lookup of
        // "zh" finds nothing while "zh_Hans" returns "0x0004".
        languageMap.put("zh_Hans", "0x0004");
        languageMap.put("zh_SG", "0x1004");
        languageMap.put("zh_TW", "0x0404");
        languageMap.put("zh_Hant", "0x7C04");
        languageMap.put("co_FR", "0x0483");
        languageMap.put("hr", "0x001A");
        languageMap.put("hr_HR", "0x041A");
        languageMap.put("hr_BA", "0x101A");
        languageMap.put("cs", "0x0005");
        languageMap.put("cs_CZ", "0x0405");
        languageMap.put("da", "0x0006");
        languageMap.put("da_DK", "0x0406");
        languageMap.put("prs_AF", "0x048C");
        languageMap.put("div", "0x0065");
        languageMap.put("div_MV", "0x0465");
        languageMap.put("nl", "0x0013");
        languageMap.put("nl_BE", "0x0813");
        languageMap.put("nl_NL", "0x0413");
        languageMap.put("en", "0x0009");
        languageMap.put("en_AU", "0x0C09");
        languageMap.put("en_BZ", "0x2809");
        languageMap.put("en_CA", "0x1009");
        // The region part of this key is numeric rather than two letters; it is compared as plain
        // text like any other key.
        languageMap.put("en_029", "0x2409");
        languageMap.put("en_IN", "0x4009");
        languageMap.put("en_IE", "0x1809");
        languageMap.put("en_JM", "0x2009");
        languageMap.put("en_MY", "0x4409");
        languageMap.put("en_NZ", "0x1409");
        languageMap.put("en_PH", "0x3409");
        languageMap.put("en_SG", "0x4809");
        languageMap.put("en_ZA", "0x1C09");
        languageMap.put("en_TT", "0x2C09");
        languageMap.put("en_GB", "0x0809");
        languageMap.put("en_US", "0x0409");
        // Second key for the same value as "en_US". The map keeps insertion order, so a reverse
        // lookup of "0x0409" returns "en_US", which is entered first.
        languageMap.put("US_EN", "0x0409");
        languageMap.put("en_ZW", "0x3009");
        languageMap.put("et", "0x0025");
        languageMap.put("et_EE", "0x0425");
        languageMap.put("fo", "0x0038");
        languageMap.put("fo_FO", "0x0438");
        languageMap.put("fil_PH", "0x0464");
        languageMap.put("fi", "0x000B");
        languageMap.put("fi_FI", "0x040B");
        languageMap.put("fr", "0x000C");
        languageMap.put("fr_BE", "0x080C");
        languageMap.put("fr_CA", "0x0C0C");
        languageMap.put("fr_FR", "0x040C");
        languageMap.put("fr_LU", "0x140C");
        languageMap.put("fr_MC", "0x180C");
        languageMap.put("fr_CH", "0x100C");
        languageMap.put("fy_NL", "0x0462");
        languageMap.put("gl", "0x0056");
        languageMap.put("gl_ES", "0x0456");
        languageMap.put("ka", "0x0037");
        languageMap.put("ka_GE", "0x0437");
        languageMap.put("de", "0x0007");
        languageMap.put("de_AT", "0x0C07");
        languageMap.put("de_DE", "0x0407");
        languageMap.put("de_LI", "0x1407");
        languageMap.put("de_LU", "0x1007");
        languageMap.put("de_CH", "0x0807");
        languageMap.put("el", "0x0008");
        languageMap.put("el_GR", "0x0408");
        languageMap.put("kl_GL", "0x046F");
        languageMap.put("gu", "0x0047");
        languageMap.put("gu_IN", "0x0447");
        languageMap.put("ha_Latn_NG", "0x0468");
        languageMap.put("he", "0x000D");
        languageMap.put("he_IL", "0x040D");
        languageMap.put("hi", "0x0039");
        languageMap.put("hi_IN", "0x0439");
        languageMap.put("hu", "0x000E");
        languageMap.put("hu_HU", "0x040E");
        languageMap.put("is", "0x000F");
        languageMap.put("is_IS", "0x040F");
        languageMap.put("ig_NG", "0x0470");
        languageMap.put("id", "0x0021");
        languageMap.put("id_ID", "0x0421");
        languageMap.put("iu_Latn_CA", "0x085D");
        languageMap.put("iu_Cans_CA", "0x045D");
        languageMap.put("ga_IE", "0x083C");
        languageMap.put("xh_ZA", "0x0434");
        languageMap.put("zu_ZA", "0x0435");
        languageMap.put("it", "0x0010");
        languageMap.put("it_IT", "0x0410");
        languageMap.put("it_CH", "0x0810");
        languageMap.put("ja", "0x0011");
        languageMap.put("ja_JP", "0x0411");
        languageMap.put("kn", "0x004B");
        languageMap.put("kn_IN", "0x044B");
        languageMap.put("kk", "0x003F");
        languageMap.put("kk_KZ", "0x043F");
        languageMap.put("km_KH", "0x0453");
        languageMap.put("qut_GT", "0x0486");
        languageMap.put("rw_RW", "0x0487");
        languageMap.put("sw", "0x0041");
        languageMap.put("sw_KE", "0x0441");
        languageMap.put("kok", "0x0057");
        languageMap.put("kok_IN", "0x0457");
        languageMap.put("ko", "0x0012");
        languageMap.put("ko_KR", "0x0412");
        languageMap.put("ky", "0x0040");
        languageMap.put("ky_KG", "0x0440");
        languageMap.put("lo_LA", "0x0454");
        languageMap.put("lv", "0x0026");
        languageMap.put("lv_LV", "0x0426");
        languageMap.put("lt", "0x0027");
        languageMap.put("lt_LT", "0x0427");
        languageMap.put("wee_DE", "0x082E");
        languageMap.put("lb_LU", "0x046E");
        languageMap.put("mk", "0x002F");
        languageMap.put("mk_MK", "0x042F");
        languageMap.put("ms", "0x003E");
        languageMap.put("ms_BN", "0x083E");
        languageMap.put("ms_MY", "0x043E");
        languageMap.put("ml_IN", "0x044C");
        languageMap.put("mt_MT", "0x043A");
        languageMap.put("mi_NZ", "0x0481");
        languageMap.put("arn_CL", "0x047A");
        languageMap.put("mr", "0x004E");
        languageMap.put("mr_IN", "0x044E");
        languageMap.put("moh_CA", "0x047C");
        languageMap.put("mn", "0x0050");
        languageMap.put("mn_MN", "0x0450");
        languageMap.put("mn_Mong_CN", "0x0850");
        languageMap.put("ne_NP", "0x0461");
        languageMap.put("no", "0x0014");
        languageMap.put("nb_NO", "0x0414");
        languageMap.put("nn_NO", "0x0814");
        languageMap.put("oc_FR", "0x0482");
        languageMap.put("or_IN", "0x0448");
        languageMap.put("ps_AF", "0x0463");
        languageMap.put("fa", "0x0029");
        languageMap.put("fa_IR", "0x0429");
        languageMap.put("pl", "0x0015");
        languageMap.put("pl_PL", "0x0415");
        languageMap.put("pt", "0x0016");
        languageMap.put("pt_BR", "0x0416");
        languageMap.put("pt_PT", "0x0816");
        languageMap.put("pa", "0x0046");
        languageMap.put("pa_IN", "0x0446");
        languageMap.put("quz_BO", "0x046B");
        languageMap.put("quz_EC", "0x086B");
        languageMap.put("quz_PE", "0x0C6B");
        languageMap.put("ro", "0x0018");
        languageMap.put("ro_RO", "0x0418");
        languageMap.put("rm_CH", "0x0417");
        languageMap.put("ru", "0x0019");
        languageMap.put("ru_RU", "0x0419");
        languageMap.put("smn_FI", "0x243B");
        languageMap.put("smj_NO", "0x103B");
        languageMap.put("smj_SE", "0x143B");
        languageMap.put("se_FI", "0x0C3B");
        languageMap.put("se_NO", "0x043B");
        languageMap.put("se_SE", "0x083B");
        languageMap.put("sms_FI", "0x203B");
        languageMap.put("sma_NO", "0x183B");
        languageMap.put("sma_SE", "0x1C3B");
        languageMap.put("sa", "0x004F");
        languageMap.put("sa_IN", "0x044F");
        languageMap.put("sr", "0x7C1A");
        languageMap.put("sr_Cyrl_BA", "0x1C1A");
        languageMap.put("sr_Cyrl_SP", "0x0C1A");
        languageMap.put("sr_Latn_BA", "0x181A");
        languageMap.put("sr_Latn_SP", "0x081A");
        languageMap.put("nso_ZA", "0x046C");
        languageMap.put("tn_ZA", "0x0432");
        languageMap.put("si_LK", "0x045B");
        languageMap.put("sk", "0x001B");
        languageMap.put("sk_SK", "0x041B");
        languageMap.put("sl", "0x0024");
        languageMap.put("sl_SI", "0x0424");
        languageMap.put("es", "0x000A");
        languageMap.put("es_AR", "0x2C0A");
        languageMap.put("es_BO", "0x400A");
        languageMap.put("es_CL", "0x340A");
        languageMap.put("es_CO", "0x240A");
        languageMap.put("es_CR", "0x140A");
        languageMap.put("es_DO", "0x1C0A");
        languageMap.put("es_EC", "0x300A");
        languageMap.put("es_SV", "0x440A");
        languageMap.put("es_GT", "0x100A");
        languageMap.put("es_HN", "0x480A");
        languageMap.put("es_MX", "0x080A");
        languageMap.put("es_NI", "0x4C0A");
        languageMap.put("es_PA", "0x180A");
        languageMap.put("es_PY", "0x3C0A");
        languageMap.put("es_PE", "0x280A");
        languageMap.put("es_PR", "0x500A");
        languageMap.put("es_ES", "0x0C0A");
        languageMap.put("es_US", "0x540A");
        languageMap.put("es_UY", "0x380A");
        languageMap.put("es_VE", "0x200A");
        languageMap.put("sv", "0x001D");
        languageMap.put("sv_FI", "0x081D");
        languageMap.put("sv_SE", "0x041D");
        languageMap.put("syr", "0x005A");
        languageMap.put("syr_SY", "0x045A");
        languageMap.put("tzm_Latn_DZ", "0x085F");
        languageMap.put("ta", "0x0049");
        languageMap.put("ta_IN", "0x0449");
        languageMap.put("tt", "0x0044");
        languageMap.put("tt_RU", "0x0444");
        languageMap.put("te", "0x004A");
        languageMap.put("te_IN", "0x044A");
        languageMap.put("th", "0x001E");
        languageMap.put("th_TH", "0x041E");
        languageMap.put("bo_CN", "0x0451");
        languageMap.put("tr", "0x001F");
        languageMap.put("tr_TR", "0x041F");
        languageMap.put("tk_TM", "0x0442");
        languageMap.put("ug_CN", "0x0480");
        languageMap.put("uk", "0x0022");
        languageMap.put("uk_UA", "0x0422");
        languageMap.put("wen_DE", "0x042E");
        languageMap.put("ur", "0x0020");
        languageMap.put("ur_PK", "0x0420");
        languageMap.put("uz", "0x0043");
        languageMap.put("uz_Cyrl_UZ", "0x0843");
        languageMap.put("uz_Latn_UZ", "0x0443");
        languageMap.put("vi", "0x002A");
        languageMap.put("vi_VN", "0x042A");
        languageMap.put("cy_GB", "0x0452");
        languageMap.put("wo_SN", "0x0488");
        languageMap.put("sah_RU", "0x0485");
        languageMap.put("ii_CN", "0x0478");
        languageMap.put("yo_NG", "0x046A");
        // The unmodifiable view makes any later put or remove throw UnsupportedOperationException,
        // and the writable languageMap goes out of scope here, so nothing else can reach it.
        LANG_MAP = Collections.unmodifiableMap(languageMap);
    }

    /**
     * Private constructor: the class is used only through its static method.
     */
    private LanguageCodeUtil() { }

    /**
     * Lookup in both directions, ignoring case: a key returns its code and a code returns its key.
     * For example, "EN_us" matches key "en_US" and returns "0x0409", while "0x0c0a" matches the
     * value of "es_ES" and returns "es_ES". Whatever the parameter name suggests, any key is
     * accepted, including three-letter and script-qualified ones.
     */
    public static String getLanguageCode(@Nullable String twoLetterCodeToFind) {
        // Null and empty input skip the scan and fall through to ERROR_STRING; without this guard,
        // null would throw on toUpperCase.
        if(twoLetterCodeToFind != null && twoLetterCodeToFind.length() > 0) {
            // Linear scan in insertion order that tests each entry's key before its value and
            // returns on the first hit, so for a code shared by several keys the earliest-inserted
            // key wins.
            for (Map.Entry<String, String> entry : LANG_MAP.entrySet()) {

                if (entry.getKey().toUpperCase(Locale.US).compareTo(twoLetterCodeToFind.toUpperCase(Locale.US)) == 0) {
                    return entry.getValue();
                }
                // Value test for the reverse lookup; because the input is upper-cased, "0X0409"
                // and "0x0409" both return "en_US". Every value begins with "0x" and no key does,
                // so any one input can match in only one column.
                if (entry.getValue().toUpperCase(Locale.US).compareTo(twoLetterCodeToFind.toUpperCase(Locale.US)) == 0) {
                    return entry.getKey();
                }
            }
        }
        // Reached for null or empty input and for any string that matches neither a key nor a
        // value, such as a hyphenated tag like "en-US".
        return ERROR_STRING;
    }
}
