/*
 * Answers enablement queries about back, forward, stop, refresh and debugger on a webkit editor,
 * and lets other code force those answers to be recomputed. test casts the receiver to
 * AbstractWebkitEditor and maps the property name to the matching editor getter. On its first call
 * it also caches the site's IEvaluationService in a static field. requestPropertiesEvaluation uses
 * that cached service to request re-evaluation of all five property ids, so it does nothing until
 * test has run at least once.
 */
package com.zendanix.edge.platform.optional.webkit.testers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Tester of properties of AbstractWebkitEditor
 *
 */
public class WebkitPropertyTester extends PropertyTester {

	/**
	 * Shared by all instances; set from whichever editor is tested first and never reset
	 * afterwards.
	 */
	private static IEvaluationService evaluationService = null;
	
    /**
     * Each name is appended to "com.zendanix.edge.platform.optional.webkit." to form the full
     * property id that is re-evaluated, so renaming one changes that id.
     */
    public static final String IS_BACK_ENABLED_PROP = "isBackEnabled";
    public static final String IS_FRWD_ENABLED_PROP = "isForwardEnabled";
    public static final String IS_STOP_ENABLED_PROP = "isStopEnabled";
    public static final String IS_REFR_ENABLED_PROP = "isRefreshEnabled";
    public static final String IS_DEBU_ENABLED_PROP = "isDebuggerEnabled";


    public WebkitPropertyTester() {
        super();

    }

    @Override
    public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
        boolean ret = false;
        // The receiver must be an AbstractWebkitEditor, otherwise this cast throws
        // ClassCastException.
        AbstractWebkitEditor editor = (AbstractWebkitEditor) receiver;

        // get IEvaluationService (first time)
        if (evaluationService == null ) {
            evaluationService = (IEvaluationService) editor.getSite().getService(IEvaluationService.class);
        }
        
        if (IS_BACK_ENABLED_PROP.equals(property)) {
            ret = editor.isBackEnabled();
        } else if (IS_FRWD_ENABLED_PROP.equals(property)) {
            ret = editor.isForwardEnabled();
        } else if (IS_STOP_ENABLED_PROP.equals(property)) {
            ret = editor.isStopEnabled();
        } else if (IS_REFR_ENABLED_PROP.equals(property)) {
            ret = editor.isRefreshEnabled();
        } else if (IS_DEBU_ENABLED_PROP.equals(property)) {
            ret = editor.isDebuggerEnabled();
        }
        // An unrecognised property yields false; args and expectedValue are never read.
        return ret;
    }

    /**
     * Call after an editor's navigation state changes so that expressions using these properties
     * are recomputed.
     */
    public static void requestPropertiesEvaluation() {
    	requestPropertiesEvaluation(evaluationService);
    }
    
    private static void requestPropertiesEvaluation(IEvaluationService srv) {
    	if ( srv != null ) {
	        srv.requestEvaluation("com.zendanix.edge.platform.optional.webkit." + IS_BACK_ENABLED_PROP);
	        srv.requestEvaluation("com.zendanix.edge.platform.optional.webkit." + IS_FRWD_ENABLED_PROP);
	        srv.requestEvaluation("com.zendanix.edge.platform.optional.webkit." + IS_STOP_ENABLED_PROP);
	        srv.requestEvaluation("com.zendanix.edge.platform.optional.webkit." + IS_REFR_ENABLED_PROP);
	        srv.requestEvaluation("com.zendanix.edge.platform.optional.webkit." + IS_DEBU_ENABLED_PROP);
    	}
    }

}
