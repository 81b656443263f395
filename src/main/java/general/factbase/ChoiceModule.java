/*
 * Builds a data module that connects a Database using settings from the DataDescriptor of
 * PersonnalCounter's counter, and exposes a query dataset over the PROVIDER table. The constructor
 * runs jbInit; any failure there is only printed, so the module may be left without a connection
 * or query.
 */
package general.factbase;

import InterGest.util.DataDescriptor;

import com.borland.dx.dataset.DataModule;
import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

public class ChoiceModule implements DataModule {
  /**
   * Shared instance, created on the first getDataModule call and reused afterwards.
   */
  private static ChoiceModule myDM;
  Database database1 = new Database();
  QueryDataSet ProviderDataSet = new QueryDataSet();


  public ChoiceModule() {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception{
    DataDescriptor dd=PersonnalCounter.getCompter().getDataDescriptor();

    database1.setConnection(new ConnectionDescriptor(dd.url, dd.login, dd.passWord,
                                                     false, dd.driver));
    ProviderDataSet.setQuery(new QueryDescriptor(database1,"select * from PROVIDER", null, true, 0));
  }
  public static ChoiceModule getDataModule() {
    if(myDM == null)
      myDM = new ChoiceModule();
    return myDM;
  }
  public Database getDatabase1() {
    return database1;
  }

  public QueryDataSet getProviderDataSet() {
    return ProviderDataSet;
  }



}
