/*
 * Page that lays out a selection model's contacts in a grid two columns wide. The model comes from
 * a source page whose name arrives as the first external-page parameter. Rows and columns are
 * driven by integer iterators; the template's row and column setters feed getCurrentCellIndex,
 * which locates the contact for each cell. Row count and contacts are cached per request and reset
 * in detach.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IExternalPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.bean.EvenOdd;
import org.torvaria.pxfoundation.PXIntegerIterator;
import org.torvaria.pxfoundation.SZKeyValue;
import org.torvaria.pxtapestry.PXExternalPageUtility;
import org.torvaria.pxtapestry.PXMultipleSelectionModel;
import org.torvaria.pxtapestry.PXMultipleSelectionSource;

public class ContactSelector extends ApplicationComposerPage
  implements IExternalPage
{
  private static final Log LOG = LogFactory.getLog(ContactSelector.class);

  private static final String PAGE_NAME = "ContactSelector";
  private static final String EVENODD_BEAN_NAME = "cellClass";
  private static final SZKeyValue.Comparator NAME_COMPARATOR =
    new SZKeyValue.Comparator("name", false);

  private String _sourcePageName;
  private PXMultipleSelectionSource _sourcePage;
  private PXMultipleSelectionModel _contacts;

  private int _numRows = -1;
  private int _rowIndex;
  private int _columnIndex;

  /**
   * Builds the external URL that opens this page for the named source page; returns null if either
   * argument is null.
   */
  public static String getUrlForPage(String sourcePageName, IRequestCycle cycle)
  {
    String url = null;
    if(sourcePageName != null && cycle != null) {
      Object[] someParameters = new Object[] {sourcePageName};
      url = PXExternalPageUtility.getUrlForExternalPage(PAGE_NAME, someParameters, cycle);
    }
    return url;
  }

  /**
   * Extra parameters are ignored; with none, the previous source page name is kept.
   */
  public void activateExternalPage(Object[] parameters, IRequestCycle cycle)
  {
    if(parameters != null && parameters.length > 0) {
      setSourcePageName((String)parameters[0]);
    }
  }

  public String getSourcePageName()
  {
    return _sourcePageName;
  }

  public void setSourcePageName(String sourcePageName)
  {
    _sourcePageName = sourcePageName;
  }

  public PXMultipleSelectionSource getSourcePage()
  {
    // Looked up through the request cycle on every call
    PXMultipleSelectionSource sourcePage = null;
    String aSourcePageName = getSourcePageName();
    if(aSourcePageName != null) {
      IRequestCycle aCycle = getRequestCycle();
      sourcePage = (PXMultipleSelectionSource)aCycle.getPage(aSourcePageName);
    }
    return sourcePage;
  }

  public Iterator getRowIterator()
  {
    return new PXIntegerIterator(getNumRows());
  }

  public Iterator getColumnIterator()
  {
    return new PXIntegerIterator(getNumColumns());
  }

  /**
   * With an even column count, each row would start on the same even/odd state as the row before;
   * if the bean advances once per cell, flipping it at the start of each row alternates the rows.
   */
  public void setRowIndex(int rowIndex)
  {
    _rowIndex = rowIndex;
    if (getNumColumns() % 2 == 0) {
      flipEvenOdd();
    }
  }

  public void setColumnIndex(int columnIndex)
  {
    _columnIndex = columnIndex;
  }

  /**
   * Row-major position, for example row 1, column 1 gives 1 * 2 + 1 = 3.
   */
  public int getCurrentCellIndex()
  {
    return  _rowIndex * getNumColumns() + _columnIndex;
  }

  /**
   * Cells past the end of the model are blank: with 5 contacts, row 2 column 1 gives index 5,
   * which is not below 5.
   */
  public boolean getCurrentCellHasValue()
  {
    boolean hasValue = false;
    int aCurrentCellIndex = getCurrentCellIndex();
    PXMultipleSelectionModel someContacts = getContacts();
    if(someContacts != null && aCurrentCellIndex >= 0 && aCurrentCellIndex < someContacts.size()) {
      hasValue = true;
    }
    return hasValue;
  }

  public PXMultipleSelectionModel.Entry getCurrentContact()
  {
    PXMultipleSelectionModel.Entry contact = null;
    int aCurrentCellIndex = getCurrentCellIndex();
    PXMultipleSelectionModel someContacts = getContacts();
    if(someContacts != null && aCurrentCellIndex >= 0 && aCurrentCellIndex < someContacts.size()) {
      contact = someContacts.get(aCurrentCellIndex);
    }
    return contact;
  }

  /**
   * Cached only once a model is found; if there is no source page, the next call tries again.
   */
  public PXMultipleSelectionModel getContacts()
  {
    if(_contacts == null) {
      PXMultipleSelectionSource aSource = getSourcePage();
      if(aSource != null) {
        _contacts = aSource.getSelectionModel();
      }
    }
    return _contacts;
  }

  public String getSelectCallbackName()
  {
    String callbackName = null;
    PXMultipleSelectionSource aSource = getSourcePage();
    if(aSource != null) {
      callbackName = aSource.getCallbackFunctionName();
    }
    return callbackName;
  }

  /**
   * Ceiling division with -1 as the "not computed" marker. For 5 contacts: 5 / 2 = 2 with
   * remainder 1, giving 3 rows. No model gives 0 rows.
   */
  private int getNumRows()
  {
    if (_numRows == -1) {
      _numRows = 0;
      PXMultipleSelectionModel someContacts = getContacts();
      if(someContacts != null) {
        int anElementCount = someContacts.size();
        _numRows = anElementCount / getNumColumns();
        if (anElementCount % getNumColumns() > 0) {
          _numRows += 1;
        }
      }
    }
    return _numRows;
  }

  private int getNumColumns()
  {
    return 2;
  }

  private void flipEvenOdd()
  {
    EvenOdd aBean = (EvenOdd)getBeans().getBean(EVENODD_BEAN_NAME);
    if (aBean != null) {
      aBean.setEven(!aBean.isEven());
    }
  }

  public int getPageImageSize()
  {
    return 0;
  }

  /**
   * Restoring -1 makes the row count be recomputed for the next request's contacts.
   */
  public void detach()
  {
    _sourcePageName = null;
    _sourcePage = null;
    _contacts = null;

    _numRows = -1;
    super.detach();
  }
}
