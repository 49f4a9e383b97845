/*
 * Holds the fixed service addresses for each deployment environment: a directory address list, one
 * signing address, and an older API list marked deprecated. getDirectoryAddresses is the lookup
 * point for directory calls, and a system property can replace every environment's list with a
 * single address.
 */
package ch.abacus.android.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public class Configuration {

    public static final int AMID_LENGTH = 5;

    /**
     * Each constant's id equals its name, so id and name() give the same text.
     */
    public enum Environment {

        DEV("DEV"),
        INT("INT"),
        PROD("PROD");

        public final String id;

        Environment(String id) {
            this.id = id;
        }
    }

    /**
     * ImmutableList keeps the order written here, and callers such as
     * AbacusConnector.getClientEntry receive the addresses in that order.
     */
    public static final ImmutableMap<Environment, List<String>> ABASKY_DIRECTORY_ENVIRONMENTS;

    static {

        ABASKY_DIRECTORY_ENVIRONMENTS = ImmutableMap.<Environment, List<String>>builder()

                .put(Environment.DEV, ImmutableList.of(
                                "https://beta.cloudsvc.example/directory/v1/"
                        )
                )

                .put(Environment.PROD, ImmutableList.of(
                                "https://node01.authgate.example/directory/v1/",
                                "https://node02.authgate.example/directory/v1/",
                                "https://node03.backend.example/directory/v1/"
                        )
                )

                .put(Environment.INT, ImmutableList.of(
                                "https://node01.authgate.example/directory/v1-test/",
                                "https://node02.authgate.example/directory/v1-test/",
                                "https://node03.backend.example/directory/v1-test/"
                        )
                )

                .build();
    }

    /**
     * Setting (system property) with one directory address that stands for the addresses of every
     * environment, e.g. a replacement directory on this machine; unset, the addresses above apply.
     */
    public static final String DIRECTORY_URL_PROPERTY = "abacus.directory.url";

    /**
     * @return the directory addresses of the environment, or the one the setting names
     */
    public static List<String> getDirectoryAddresses(Environment environment) {
        // The property is read on every call, so setting it at run time takes effect on the next
        // lookup.
        String directoryUrl = System.getProperty(DIRECTORY_URL_PROPERTY);
        // When the property is set, the environment argument is ignored and the single address is
        // used for DEV, INT and PROD alike.
        return directoryUrl != null ? ImmutableList.of(directoryUrl) : ABASKY_DIRECTORY_ENVIRONMENTS.get(environment);
    }

    /**
     * Each environment has one signing address and no fallback list.
     */
    public static final ImmutableMap<Environment, String> ABASKY_SIGNING_ENVIRONMENTS;

    static {
        ABASKY_SIGNING_ENVIRONMENTS = ImmutableMap.of(
                Environment.DEV, "https://api-dev.cloudsvc.example/signing/v1beta3",
                Environment.INT, "https://api-int.cloudsvc.example/signing/v1beta3",
                Environment.PROD, "https://api.cloudsvc.example/signing/v1beta3"
        );
    }

    /**
     * The field is typed as Map but holds an ImmutableMap, so any attempt to change it through the
     * Map interface throws UnsupportedOperationException.
     */
    @Deprecated
    public static final Map<Environment, List<String>> ABASKY_ENVIRONMENTS;

    static {

        ABASKY_ENVIRONMENTS = ImmutableMap.<Environment, List<String>>builder()

                .put(Environment.DEV, ImmutableList.of(
                                "https://beta.cloudsvc.example/api/v3/"
                        )
                )

                .put(Environment.INT, ImmutableList.of(
                                "https://node01.authgate.example/sso/v3-test/",
                                "https://node02.authgate.example/sso/v3-test/",
                                "https://node03.backend.example/sso/v3-test/"
                        )
                )

                .put(Environment.PROD, ImmutableList.of(
                                "https://node01.authgate.example/sso/v3/",
                                "https://node02.authgate.example/sso/v3/",
                                "https://node03.backend.example/sso/v3/"
                        )
                )

                .build();
    }
}
