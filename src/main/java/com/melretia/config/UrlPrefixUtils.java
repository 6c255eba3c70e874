/*
 * Maps an optional environment prefix at the start of a user name (stg:, qa:, dev:, test:) to a
 * numeric index and then to a server URL, and strips the prefix to get the bare name. Matching
 * trims and lowercases the input, so " QA:bob" counts as the qa prefix. getValidPrefixIndex
 * returns 0 when there is no prefix, and getServerURL turns 0 into the default portal address.
 */
package com.melretia.config;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPrefixUtils {

    public static final class PrefixName {
        public static final String STAGING = "stg:";
        public static final String PRODUCTION_QA = "qa:";
        public static final String PRODUCTION_DEVELOPMENT = "dev:";
        public static final String TEST = "test:";
    }


    public static final class PrefixIndex {
        public static final int STAGING = 1;
        public static final int PRODUCTION_QA = 2;
        public static final int PRODUCTION_DEVELOPMENT = 3;
        public static final int TEST = 4;
    }

    private static final String TAG = UrlPrefixUtils.class.getName();

    /**
     * Returns the name unchanged when it is null, empty or has no known prefix, and returns an
     * empty string when only the prefix is there. Otherwise it cuts the original string at the end
     * of the prefix, keeping the case of the rest, so "stg:Alice" gives "Alice".
     */
    public static final String getUserNameWithoutPrefix(String UserName) {
        if (!TextUtils.isEmpty(UserName)) {
            if (UserName.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                // The length test uses the trimmed name, so "qa:  " counts as prefix only and the
                // method returns an empty string.
                if (UserName.trim().length() > PrefixName.STAGING.length()) {
                    Pattern word = Pattern.compile(PrefixName.STAGING);
                    // The match is found in a lowercased copy, and match.end() cuts the original:
                    // "  STG:Ann" becomes "  stg:ann", the match ends at 6, and the method returns
                    // "Ann", so leading spaces go with the prefix.
                    Matcher match = word.matcher(UserName.toLowerCase());
                    if (match.find()) {
                        UserName = UserName.substring(match.end());
                        return UserName;
                    }
                }
                // Reached when nothing follows the prefix, so a bare prefix clears the name.
                UserName = "";
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                if (UserName.trim().length() > PrefixName.PRODUCTION_QA.length()) {
                    Pattern word = Pattern.compile(PrefixName.PRODUCTION_QA);
                    Matcher match = word.matcher(UserName.toLowerCase());
                    if (match.find()) {
                        UserName = UserName.substring(match.end());
                        return UserName;
                    }
                }
                UserName = "";
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                if (UserName.trim().length() > PrefixName.PRODUCTION_DEVELOPMENT.length()) {
                    Pattern word = Pattern.compile(PrefixName.PRODUCTION_DEVELOPMENT);
                    Matcher match = word.matcher(UserName.toLowerCase());
                    if (match.find()) {
                        UserName = UserName.substring(match.end());
                        return UserName;
                    }
                }
                UserName = "";
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.TEST)) {
                if (UserName.trim().length() > PrefixName.TEST.length()) {
                    Pattern word = Pattern.compile(PrefixName.TEST);
                    Matcher match = word.matcher(UserName.toLowerCase());
                    if (match.find()) {
                        UserName = UserName.substring(match.end());
                        return UserName;
                    }
                }
                UserName = "";
            }
        }
        return UserName;
    }

    /**
     * No prefix is the start of another, so the order of the checks doesn't change the result;
     * "Dev:x" gives 3, while null, empty or unprefixed names give 0.
     */
    public static final int getValidPrefixIndex(String UserName) {
        if (!TextUtils.isEmpty(UserName)) {
            if (UserName.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                return PrefixIndex.STAGING;
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                return PrefixIndex.PRODUCTION_QA;
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                return PrefixIndex.PRODUCTION_DEVELOPMENT;
            } else if (UserName.trim().toLowerCase().startsWith(PrefixName.TEST)) {
                return PrefixIndex.TEST;
            }
        }
        return 0;
    }

    public static final String getServerURL(int prefix_index) {
        String url = "";
        // Each case is one of the PrefixIndex constants; 0 and any other index fall through to the
        // default portal address.
        switch (prefix_index) {
            case PrefixIndex.PRODUCTION_DEVELOPMENT:
                url = "https://portal-dev.coolerapp.example";
                break;
            case PrefixIndex.PRODUCTION_QA:
                url = "https://portal-qa.coolerapp.example";
                break;
            case PrefixIndex.STAGING:
                url = "https://portal-stg.coolerapp.example";
                break;
            case PrefixIndex.TEST:
                url = "https://test.fridgeapp.example";
                break;
            default:
                url = "https://portal.coolerapp.example";
                break;
        }
        return url;
    }

}
