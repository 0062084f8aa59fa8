/*
 * Builds a five-cell SWT strip of first, previous, next and last buttons around a centred page
 * label, paging over a count of elements. Each button stores the page it leads to as widget data.
 * One shared listener reads that page back, turns it into an element index, redraws the strip and
 * then notifies the optional listener. The setters for element count, page size and index each
 * call updateDisplay, which recomputes the page, enables or disables the buttons and resizes the
 * label.
 */
package com.zendanix.edge.platform.core.ui.widgets.paginator;

import com.zendanix.edge.platform.core.ui.internal.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Paginator extends Composite {

	/**
	 * Key under which setupButton stores each button's target page; ButtonSelectedListener reads
	 * the same key.
	 */
	private static final String PageIndexData = "pageIndex";
	
	private int elements;
	private int pageSize = 10;
	/**
	 * Zero-based element index, not a page number; the page is derived as currentIndex / pageSize.
	 */
	private int currentIndex = 0;
	private PageChangedListener pageChangedListener;
	
	/**
	 * Created as a field initializer so it already exists when the constructor calls
	 * createContent, which attaches it to all four buttons.
	 */
	private ButtonSelectedListener selectionListener = new ButtonSelectedListener();
	
	private Button first;
	private Button prev;
	private Label pageInfo;
	private Button next;
	private Button last;
	
	public Paginator(Composite parent) {
		super(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		createContent();
		layoutContent();
	}
	
	private void createContent() {
		first = new Button(this, SWT.PUSH | SWT.FLAT);
		first.addSelectionListener(selectionListener);
		first.setImage(Activator.getDefault().getImage("images/page_first.png"));
		first.setData("id", "Paginator.First");
		
		prev = new Button(this, SWT.NONE);
		prev.addSelectionListener(selectionListener);
		prev.setImage(Activator.getDefault().getImage("images/page_prev.png"));
		prev.setData("id", "Paginator.Prev");
		
		pageInfo = new Label(this, SWT.CENTER);
		pageInfo.setData("id", "Paginator.Page");
		
		next = new Button(this, SWT.NONE);
		next.addSelectionListener(selectionListener);
		next.setImage(Activator.getDefault().getImage("images/page_next.png"));
		next.setData("id", "Paginator.Next");
		
		last = new Button(this, SWT.NONE);
		last.addSelectionListener(selectionListener);
		last.setImage(Activator.getDefault().getImage("images/page_last.png"));
		last.setData("id", "Paginator.Last");
	}
	
	private Object getLayoutData(int width) {
		GridData result = new GridData();
		result.widthHint = width;
		return result;
	}
	
	private void layoutContent() {
		first.setLayoutData(getLayoutData(30));
		prev.setLayoutData(getLayoutData(30));
		pageInfo.setLayoutData(getLayoutData(30));
		next.setLayoutData(getLayoutData(30));
		last.setLayoutData(getLayoutData(30));
	}
	
	private int getPage(int index) {
		// Integer division: with pageSize 10, indexes 0 to 9 give page 0 and index 25 gives page
		// 2. A pageSize of 0 throws ArithmeticException.
		return index / pageSize;
	}
	
	private void updateDisplay() {
		int currentPage = getPage(currentIndex);
		
		setupButton(first, 0, currentPage > 0);
		// On the first page the previous button is disabled and its target is clamped to 0 rather
		// than -1.
		setupButton(prev, currentPage > 0 ? currentPage - 1 : 0, currentPage > 0);
		
		// With 25 elements and page size 10, getPage(24) is 2 and the label reads "n/3". With 0
		// elements, -1 / 10 truncates to 0, so the label reads "1/1".
		int maxPage = getPage(elements - 1);
		String info = (currentPage + 1) + "/" + (maxPage + 1);
		// A label longer than five characters, such as "10/123", is widened to 6 pixels per
		// character (36) and both this strip and its parent are laid out again. A shorter label
		// goes back to 30 pixels, with a relayout only if it had been widened.
		if (info.length() > 5) {
			GridData pageInfoData = (GridData)pageInfo.getLayoutData();
			pageInfoData.widthHint = info.length() * 6;
			layout();
			getParent().layout();
		} else {
			GridData pageInfoData = (GridData)pageInfo.getLayoutData();
			if (pageInfoData.widthHint != 30) {
				pageInfoData.widthHint = 30;
	            layout();
	            getParent().layout();
			}
		}
		pageInfo.setText(info);
		
		// The next button's target is clamped to maxPage on the last page.
		setupButton(next, currentPage < maxPage ? currentPage + 1 : maxPage, currentPage < maxPage);
		setupButton(last, maxPage, currentPage < maxPage);
	}
	
	private void setupButton(Button button, int page, boolean enabled) {
		// A disposed button is skipped, because setEnabled and setData would fail on it.
		if (button.isDisposed()) {
			return;
		}
		button.setEnabled(enabled);
		button.setData(PageIndexData, page);
	}
	
	private void pageChanged(int page) {
		// Converts the page back to the first index on that page, for example page 2 with size 10
		// gives 20. The listener fires after the redraw, so getCurrentIndex already returns the
		// new value.
		currentIndex = page * pageSize;
		updateDisplay();
		if (pageChangedListener != null) {
			pageChangedListener.pageChanged();
		}
	}
	
	public static interface PageChangedListener {
		public void pageChanged();
	}
	
	
	private class ButtonSelectedListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent e) {
			// Unboxes the Integer that setupButton stored. The label has no listener, so only
			// buttons reach this code.
			pageChanged((Integer)e.widget.getData(PageIndexData));
		}
	}

	public int getElements() {
		return elements;
	}

	public void setElements(int elements) {
		this.elements = elements;
		// Keeps the index within 0 to elements-1. Shrinking to 0 elements gives -1 first, and the
		// next check raises that to 0.
		if (this.elements <= currentIndex) {
			currentIndex = this.elements - 1;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		updateDisplay();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		updateDisplay();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		// The index is not clamped against the element count here, unlike in setElements.
		this.currentIndex = currentIndex;
		updateDisplay();
	}

	public PageChangedListener getPageChangedListener() {
		return pageChangedListener;
	}

	public void setPageChangedListener(PageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

	@Override
	public void dispose() {
		selectionListener = null;
		pageChangedListener = null;
		super.dispose();
	}
}
