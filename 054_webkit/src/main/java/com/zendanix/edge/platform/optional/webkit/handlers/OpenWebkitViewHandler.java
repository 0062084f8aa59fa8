package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.core.common.handlers.OpenBrowserViewHandler;
import com.zendanix.edge.platform.core.common.handlers.UrlSetter;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.core.ui.views.IBrowserView;
import com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;

/**
 * Handler to open a Webkit-based view.
 *
 */
public class OpenWebkitViewHandler extends OpenBrowserViewHandler {

  /** Parameter key to get the JavaScript statement. */
  public static final String JS_PARAM = "javascript";

  /**
   * {@inheritDoc}.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    String viewId = event.getParameter("viewId");
    String url = event.getParameter("url");
    String jsString = event.getParameter(JS_PARAM);

    showView(viewId, url, jsString);
    return null;
  }

  /**
   * Shows the view identified by viewId using the URL given as the second parameter. This URL will
   * override any retrieved from the extension point if not null.
   *
   * @param viewId URI of the view to show
   * @param urlArg the URL given as argument
   * @param jsString the JavaScript statement given as argument
   * @return the shown view
   */
  @SuppressWarnings("restriction")
  public static IViewPart showView(String viewId, String urlArg, String jsString) {
    String url = urlArg;
    // URL precedence: the argument first, then the extension point, then the view's current URL.
    if (null == url) {
      url = retrieveURLFromExtensionPoint(viewId);
    }

    org.eclipse.ui.IViewPart view = showView(viewId);
    // Only browser views get a URL; other views are shown without one.
    if (view instanceof IBrowserView) {
      IBrowserView browserView = (IBrowserView) view;
      if (null == url) {
        url = browserView.getUrl();
      }
      // The URL is set asynchronously.
      new UrlSetter(browserView, url).asyncExec();
    }
    // JavaScript is handed to any JS-capable view, whether or not a URL was set.
    executeJavaScript(view, jsString);
    return view;
  }

  /**
   * Runs the JavaScript statement asynchronously on the UI thread if the view supports it.
   */
  private static void executeJavaScript(IViewPart view, String jsString) {
    if (view instanceof IJSCapableBrowser) {
      final IJSCapableBrowser jsview = (IJSCapableBrowser) view;
      new UiThreadInvoker<Void>() {
        @Override
        protected Void invoke() {
          // The null check runs inside the task, so a task is queued even when no JavaScript was
          // given.
          if (jsString != null) {
            jsview.executeJavaScript(jsString);
          }
          return null;
        }
      }.asyncExec();
    }
  }

}
