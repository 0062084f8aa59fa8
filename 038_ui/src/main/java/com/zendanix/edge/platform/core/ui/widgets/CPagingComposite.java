/*
 * A paging bar with first, previous, next and last links around a page number field and a total
 * page label. Clicks and Enter in the field never change the page themselves; they only fire
 * property change events named paging_evt or page_out_of_range_evt to registered listeners. A
 * listener is expected to load the page and then call setLabelForCurrentPage, which stores the
 * current page, recomputes the last page from the item count and sets which links are enabled.
 * Until that first call the total label is empty and both page numbers are 1.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Paging control with first/previous/next/last links and a page number field.
 */
public class CPagingComposite extends Composite {
	
	/**
	 * Event names are these constants with POSTFIX appended, for example paging_evt.
	 */
	public static final String PAGING = "paging";
	
	public static final String PAGE_OUT_OF_RANGE = "page_out_of_range";
	
	public static final String POSTFIX = "_evt";
	
	private ImageHyperlink goToFirstPage;
	
	private ImageHyperlink prev;
	
	private ImageHyperlink next;
	
	private ImageHyperlink goToLastPage;
	
	private Label label1; 
	
	private Label label2; 

	private Label label3;
	
	private Text currentPageText;
	
	private int currentPage = 1;
	
	private int lastPage = 1;
	
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	/**
	 * Items per page; setLimit divides by it, so it must be positive once a positive item count is
	 * set.
	 */
	private int defaultWindowSize;
	
	/**
	 * Constructor 
	 * @param parent
	 * @param style
	 * @param defaultWindowSize number of items per page
	 */
	public CPagingComposite(Composite parent, int style, int defaultWindowSize) {
		super(parent, style);
		
		this.defaultWindowSize = defaultWindowSize;
		
		setBackground(parent.getBackground());
		
		goToFirstPage = new ImageHyperlink(this, SWT.NONE);
		goToFirstPage.setBackground(parent.getBackground());
		goToFirstPage.setImage(Activator.getDefault().getImage("/images/first_page.png"));//$NON-NLS-1$
		
		prev = new ImageHyperlink(this, SWT.NONE);
		prev.setBackground(parent.getBackground());
		prev.setImage(Activator.getDefault().getImage("/images/previous_page.png"));//$NON-NLS-1$
		
		label1 = new Label(this, SWT.NONE);
		label1.setBackground(parent.getBackground());
		label1.setText("Page");
		
		currentPageText = new Text(this, SWT.BORDER);
		currentPageText.setText(String.valueOf(currentPage));
		currentPageText.setSize(30, 12);
		
		label2 = new Label(this, SWT.NONE);
		label2.setBackground(parent.getBackground());
		label2.setText("of ");
		
		label3 = new Label(this, SWT.NONE);
		label3.setBackground(parent.getBackground());
		
		next = new ImageHyperlink(this, SWT.NONE);
		next.setBackground(parent.getBackground());
		next.setImage(Activator.getDefault().getImage("/images/next_page.png"));//$NON-NLS-1$
		
		goToLastPage = new ImageHyperlink(this, SWT.NONE);
		goToLastPage.setBackground(parent.getBackground());
		goToLastPage.setImage(Activator.getDefault().getImage("/images/last_page.png"));//$NON-NLS-1$
		
		layoutComponents();
		
		addListeners();		
		
	}

	/**
	 * Add all the necessary listeners to the widgets
	 */
	private void addListeners() {
		//add listener for next button
		this.next.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// At the last page nothing is fired.
				if (currentPage < lastPage) {					
					setCurrentPage(currentPage + 1);
				}
			}
		});
		
		//add listener for currentPageText
		this.currentPageText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {				
	    		// Reacts only to Enter or keypad Enter; other keys leave the typed text alone.
	    		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
				
		    		try {
		    			int enteredPage = Integer.parseInt(currentPageText.getText());
		    			if (enteredPage > 0 && enteredPage <= lastPage) {
		    				//tell the controller to load the page
		    				if (currentPage == enteredPage) {
		    					// The old value is null because PropertyChangeSupport skips events
		    					// whose old and new values are equal and non-null; this way
		    					// re-entering the current page still asks for a reload.
		    					support.firePropertyChange(PAGING + POSTFIX, null, enteredPage);
		    				} else {
		    					setCurrentPage(enteredPage);		
		    				}
		    			} else {
		    				// The old value is the current page and the new value is the rejected
		    				// number, for example 0 or 9 when lastPage is 5; the text field keeps
		    				// what the user typed.
		    				support.firePropertyChange(PAGE_OUT_OF_RANGE + POSTFIX, currentPage, enteredPage);
		    			}
		    		} catch (NumberFormatException nfe) {
		    			// Non-numeric text is reset to the current page, and the event then
		    			// carries that text as a String, so listeners see an Integer old value and
		    			// a String new value.
		    			currentPageText.setText(String.valueOf(currentPage));
		    			support.firePropertyChange(PAGE_OUT_OF_RANGE + POSTFIX, currentPage, currentPageText.getText());
		    		}
	    		}	    			
			}
		});
		
		//add listener for prev button
		this.prev.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (currentPage > 1) {					
					setCurrentPage(currentPage - 1);
				}
			}
		});
		
		//add listener for goToFirstPage button
		this.goToFirstPage.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (currentPage != 1) {					
					setCurrentPage(1);
				}
			}
		});

		//add listener for goToLastPage button
		this.goToLastPage.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (currentPage != lastPage) {					
					setCurrentPage(lastPage);
				}
			}
		});
	}
	
	/**
	 * Put the components one next to the other
	 */	 
	private void layoutComponents() {
		FormLayout layout = new FormLayout();
		layout.spacing = 3;
		this.setLayout(layout);
		
		//first
		FormData goToFirstPageFormData = new FormData();
		// Every widget except the text field is centred vertically on it, and each is attached on
		// the left to the one before it. This gives one row in the order first, previous, Page,
		// field, of, total, next, last.
		goToFirstPageFormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		this.goToFirstPage.setLayoutData(goToFirstPageFormData);
        
        //prev
		FormData prevFormData = new FormData();
		prevFormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		prevFormData.left = new FormAttachment(goToFirstPage);
		this.prev.setLayoutData(prevFormData);
        
		//page
		FormData label1FormData = new FormData();
		label1FormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		label1FormData.left = new FormAttachment(prev);
		this.label1.setLayoutData(label1FormData);
        
		//currentPage
		FormData currentPageTextFormData = new FormData();
		// The field is the only control tied to the top edge, so it fixes the vertical position of
		// the whole row.
		currentPageTextFormData.top = new FormAttachment(0);
		currentPageTextFormData.left =  new FormAttachment(label1);
		currentPageTextFormData.width = 30;
		this.currentPageText.setLayoutData(currentPageTextFormData);
		
		//of
		FormData label2FormData = new FormData();
		label2FormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		label2FormData.left = new FormAttachment(currentPageText);
		this.label2.setLayoutData(label2FormData);
				
		//lastPage
		FormData label3FormData = new FormData();
		label3FormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		label3FormData.left = new FormAttachment(label2);
		this.label3.setLayoutData(label3FormData);
        
		//next
		FormData nextFormData = new FormData();
		nextFormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		nextFormData.left = new FormAttachment(label3);
		this.next.setLayoutData(nextFormData);

		//last
		FormData goToLastPageFormData = new FormData();
		goToLastPageFormData.top = new FormAttachment(currentPageText, 0, SWT.CENTER);
		goToLastPageFormData.left = new FormAttachment(next);
		this.goToLastPage.setLayoutData(goToLastPageFormData);
				
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * Only notifies the listeners; the current page is updated through
	 * setLabelForCurrentPage.
	 */
	private void setCurrentPage(int currentPage) {
		// Each caller checks that the requested page differs from the current one, so old and new
		// values always differ and the event is delivered.
		int oldValue = this.currentPage;
		support.firePropertyChange(PAGING + POSTFIX, oldValue, currentPage);
	}
	
	
	/**
	 * Use the parameters to determine the label for the current page
	 * 
	 * @param currentPage the page to display as current
	 * @param realSize the total number of items
	 */
	public void setLabelForCurrentPage(int currentPage, int realSize) {
		// setLimit runs first so lastPage is current before the enabled states below are computed.
		// For example, currentPage 3 with 25 items at 10 per page gives lastPage 3, which disables
		// next and last.
		setLimit(realSize);
		// The page is stored as given, without checking it against 1 and lastPage.
		this.currentPage = currentPage;
		goToFirstPage.setEnabled(this.currentPage != 1);
		prev.setEnabled(this.currentPage > 1);
		next.setEnabled(this.currentPage < lastPage);
		goToLastPage.setEnabled(currentPage != lastPage);
		currentPageText.setText(String.valueOf(this.currentPage));
		// The parent is laid out as well, since the page number texts can change the composite's
		// width.
		getParent().layout();
	}
	
	public int getLastPage() {
		return lastPage;
	}
	
	/**
	 * Compute the last page from the total number of items.
	 * 
	 * @param realSize
	 */
	private void setLimit(int realSize) {
		// Zero items still counts as one page. For positive sizes this is a division that rounds
		// up: 25 items at 10 per page gives (24 / 10) + 1 = 3, and 10 items gives 0 + 1 = 1.
		if (realSize == 0) {
			lastPage = 1;
		} else if (realSize > 0){	
			lastPage = ((realSize - 1) / defaultWindowSize) + 1;
		} else {
			throw new IllegalArgumentException("realSize cannot be less than 0");
		}
		label3.setText(String.valueOf(lastPage));
		layout();
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

	public Text getCurrentPageText() {
		return currentPageText;
	}

	/**
	 * Only the field reference changes; the key listener and layout data set up in the constructor
	 * stay on the original text widget.
	 */
	public void setCurrentPageText(Text currentPageText) {
		this.currentPageText = currentPageText;
	}

}
