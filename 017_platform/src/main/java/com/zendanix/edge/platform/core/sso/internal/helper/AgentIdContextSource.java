/*
 * Presents stored profile contexts as "agentId - pcc" strings and turns a chosen string back into
 * a profile selection. getContent passes each context in the container through the translator
 * function inherited from ProfileToStringTranslator. pushSelection parses the string with the same
 * pattern, builds a ProfileContext and hands it to the container, which decides whether the
 * selection is announced.
 */
package com.zendanix.edge.platform.core.sso.internal.helper;

import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.IHelperSource;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;

import java.util.Collection;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AgentIdContextSource extends ProfileToStringTranslator implements IHelperSource<String> {

    private static final String PCC_GROUP_NAME = "pcc";
    private static final String AGENT_ID_GROUP_NAME = "agentId";
    // Matches "<agentId> - <pcc>"
    private static final Pattern STRING_TO_PROFILE =
            Pattern.compile("(?<agentId>\\w+) - (?<pcc>\\w+)");

    private ISelectableContainer<ProfileContext> container;

    /**
     * Produces the display form, for example agent "A1" with PCC "XY9" gives "A1 - XY9", which
     * STRING_TO_PROFILE parses back.
     */
    private static final Function<ProfileContext, String> contextTranslation =
            (profileContext ->
            profileContext.getAgentId()
            + " - "
            + profileContext.getPcc());

    public AgentIdContextSource(ISelectableContainer<ProfileContext> profileContainer) {
        super(contextTranslation);
        this.container = profileContainer;
    }

    @Override
    public Collection<String> getContent() {
        // Collecting into a set drops display strings that come out equal and keeps no order.
        return container.getContent().stream()
                .map(this::translateContext)
                .collect(Collectors.toSet());
    }

    @Override
    public void pushSelection(String userInput) {
        Matcher found = STRING_TO_PROFILE.matcher(userInput);
        // Input that does not match the whole pattern is ignored and no selection is pushed.
        if (found.matches()) {
            String pcc = found.group(PCC_GROUP_NAME);
            String agentId = found.group(AGENT_ID_GROUP_NAME);
            // The constructor takes the PCC first, the reverse of the display order.
            ProfileContext context = new ProfileContext(pcc, agentId);
            container.setSelection(context);
        }
    }
}
