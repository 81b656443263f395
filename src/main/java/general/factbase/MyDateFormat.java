/*
 * Formats a Date through java.sql.Timestamp.toString, which gives a yyyy-mm-dd hh:mm:ss.f form.
 */
package general.factbase;

import java.sql.Timestamp;
import java.util.Date;

public class MyDateFormat{
	public String format(Date d){
		Timestamp ts=new Timestamp(d.getTime());
		return ts.toString();
	}
}
