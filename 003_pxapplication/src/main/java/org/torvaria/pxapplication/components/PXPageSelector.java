/*
 * Offers a choice among page labels from a PXPageSelectorDelegate reached through a binding, and
 * passes the chosen label back to it in select. The model and selected label are fetched lazily
 * and cached in fields that pageBeginRender and pageDetached clear, so each render reads fresh
 * values from the delegate.
 */
package org.torvaria.pxapplication.components;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;

public class PXPageSelector extends BaseComponent
	implements PageDetachListener, PageRenderListener
{
	//
	// PageRenderListener method
	//
	public void pageBeginRender(PageEvent event_)
	{
		// Clearing here makes this render re-read the labels and the selection from the delegate
		// instead of reusing an earlier request's values.
		_model = null;
		_selectedPage = null;
	}

	// 
	// Accessor methods
	//
	public IBinding getDelegateBinding()
	{
		return _delegateBinding;
	}

	public void setDelegateBinding(IBinding delegateBinding_)
	{
		_delegateBinding = delegateBinding_;
	}

	public PXPageSelectorDelegate getDelegate()
	{
		// The binding must be set before this runs; its object may be null, which each method here
		// checks before use.
		IBinding aDelegateBinding = getDelegateBinding();
		PXPageSelectorDelegate result =
			(PXPageSelectorDelegate)aDelegateBinding.getObject();
		return result;
	}

	public boolean getShowSelection()
	{
		boolean result = false;
		PXPageSelectorDelegate aDelegate = getDelegate();
		if (aDelegate != null) {
			IRequestCycle aRequestCycle =
				getPage().getRequestCycle();
			String [] pages =
				aDelegate.getPageLabels(aRequestCycle);
			// Two or more labels show the selector: {"A","B"} gives true, while {"A"}, an empty
			// array or null give false.
			if (pages != null && pages.length > 1) {
				result = true;
			}
		}
		return result;
	}

	public String getSelectedPage()
	{
		// A label set by setSelectedPage is kept; a null from the delegate is not cached, so the
		// delegate is asked again on the next call.
		if (_selectedPage == null) {
			PXPageSelectorDelegate aDelegate = getDelegate();
			if (aDelegate != null) {
				IRequestCycle aRequestCycle =
					getPage().getRequestCycle();
				_selectedPage = aDelegate.getSelectedPageLabel(aRequestCycle);
				LOG.debug("_selectedPage: " + _selectedPage);
			}
		}
		return _selectedPage;
	}

	public void setSelectedPage(String page_)
	{
		_selectedPage = page_;
	}

	public IPropertySelectionModel getModel()
	{
		LOG.debug("getting model");
		// With no delegate the model stays null and is looked up again on each call.
		if (_model == null) {
			PXPageSelectorDelegate aDelegate = getDelegate();
			LOG.debug("delegate: " + aDelegate);
			if (aDelegate != null) {
				IRequestCycle aRequestCycle =
					getPage().getRequestCycle();
				_model = new StringPropertySelectionModel(
					aDelegate.getPageLabels(aRequestCycle));
				LOG.debug("_model: " + _model);
			}
		}
		LOG.debug("_model: " + _model);
		return _model;
	}

	// 
	// listener methods
	//
	public void select(IRequestCycle requestCycle_)
	{
		LOG.debug("selected page: " + getSelectedPage());
		PXPageSelectorDelegate aDelegate =
			getDelegate();
		if (aDelegate != null) {
			aDelegate.selectPageLabel(getSelectedPage(), requestCycle_);
		}
	}

	//
	// PageDetachListener method
	//
	public void pageDetached(PageEvent event_)
	{
		_model = null;
		_selectedPage = null;
	}

	//
	// instance variables
	//
	private IBinding _delegateBinding;

	//
	// transient instance variables
	//
	private IPropertySelectionModel _model;
	private String _selectedPage;

	//
	// static variables
	//
	private static final Log LOG = LogFactory.getLog(PXPageSelector.class);
}
