package com.zendanix.edge.platform.core.common.providers;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.ProfileContext;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Helper implementation of IProfilesProvider which extracts profile data from
 * the filenames of p2 profiles directories. All filenames that comply with
 * convention (CCC_GENERATION.profile) are being extracted.
 */
public class InstalledP2ProfilesProvider implements IProfilesProvider {

    /**
     * Named groups tie the matcher lookups in extractProfiles to the pattern, so renaming one
     * means renaming the other.
     */
    private static final String PCC_GROUP_NAME = "pcc";
    private static final String EPR_GROUP_NAME = "epr";
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * We are looking for CCC_XXX profiles where CCC is a pcc that has 1-4 signs
     * and XXX is a generation that has 1-6 digits, optionally followed by 3 more signs
     */
    private static final Pattern pattern =
            Pattern.compile( "(?<" + PCC_GROUP_NAME + ">[a-zA-Z_0-9]{1,4})_(?<" + EPR_GROUP_NAME
                    + ">[\\d]{1,6}([0-9A-Z]{3})?)(.profile)?" );

    @Override
    public Collection<ProfileContext> getProfiles() {
        // A missing location yields an empty set rather than null; the registry is looked up under
        // the p2 engine subdirectory.
        return Optional.ofNullable( getProfilesLocation() )
                       .map( dir -> dir.resolve( "org.eclipse.equinox.p2.engine/profileRegistry" ) )
                       .map( this::extractProfiles )
                       .orElseGet( Collections::emptySet );
    }

    /**
     * The arch-specific argument wins and is used as is. The plain one gets "Profiles" appended.
     * Returns null if neither argument is set.
     */
    protected Path getProfilesLocation() {
        Path locationPath = null;
        String location;

        // try to get path node with arch first
        location = PlatformUtils.getAppArgValue( "edge.profiles.location.with.arch" );
        if ( location == null ) {
            // fall back to the location without arch
            location = PlatformUtils.getAppArgValue( "edge.profiles.location" );
            if ( location != null ) {
                locationPath = Paths.get( location, "Profiles" );
            }
        } else {
            locationPath = Paths.get( location );
        }

        return locationPath;
    }

    private Set<ProfileContext> extractProfiles( Path profilesDir ) {
        try ( DirectoryStream<Path> dirEntries = Files.newDirectoryStream( profilesDir ) ) {
            // Only the last path element is matched, and matches() requires the whole name to fit.
            // For example "AB12_123456XYZ.profile" gives pcc "AB12" and epr "123456XYZ", while
            // "AB12_123.profile" gives epr "123". Equal profiles collapse in the set.
            return StreamSupport.stream( dirEntries.spliterator(), false )

                                .map( path -> path.getName( path.getNameCount() - 1 ).toString() )
                                .map( pattern::matcher )
                                .filter( Matcher::matches )
                                .map( matcher -> new ProfileContext( matcher.group( PCC_GROUP_NAME ),
                                                                     matcher.group( EPR_GROUP_NAME ) ) )
                                .collect( Collectors.toSet() );
        } catch ( NoSuchFileException e ) {
            // An absent registry is logged at info level, not as a warning.
            logger.info( "Profile Registry doesn't exist" );
        } catch ( IllegalArgumentException | IOException e ) {
            logger.warning( "Unable to get profiles directory content", e );
        }

        // Every failure path ends here, so callers always get a non-null set.
        return Collections.emptySet();
    }
}
