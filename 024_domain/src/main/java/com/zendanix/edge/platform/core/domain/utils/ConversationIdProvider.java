/*
 * Builds a conversation id of the form SR360-<version>.<scope>.<timestamp>-<number>, taking the
 * version from MarketingVersionProvider with dots replaced by underscores. The static logger and
 * provider are created when the class loads, so Activator.getDefault() must already return an
 * instance by then.
 */
package com.zendanix.edge.platform.core.domain.utils;

import com.zendanix.edge.platform.core.domain.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Provides ConversationId.
 */
public class ConversationIdProvider {

    private static ILoggerService logger = getLoggerService();

    private static MarketingVersionProvider provider = new MarketingVersionProvider();

    public static String generateConversationId(final String reservationScopePart) {
        String marketingVersion = getMarketingVersion();
        // Local time to the second with a numeric zone offset such as +0100.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String date = dateFormat.format(Calendar.getInstance().getTime());
        long uniqueId = 1000000;

        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // nextFloat lies in [0,1), so the result runs from 0 to 999999; if SHA1PRNG is
            // unavailable the value stays 1000000.
            uniqueId = (long) (uniqueId * secureRandom.nextFloat());
        }
        catch (NoSuchAlgorithmException e) {
            logger.fine("Error when generating conversation id.", e);
        }

        // A null or empty scope becomes the literal RES_SCOPE_NA segment.
        if (reservationScopePart != null && !reservationScopePart.isEmpty()) {
            return "SR360-" + marketingVersion + "." + reservationScopePart + "." + date + "-" + uniqueId;
        }
        return "SR360-" + marketingVersion + ".RES_SCOPE_NA." + date + "-" + uniqueId;
    }

    private static ILoggerService getLoggerService() {
        return Activator.getDefault().getLoggerService();
    }

    private static String getMarketingVersion() {
        return provider.getMarketingVersion().replace(".", "_");
    }
}
