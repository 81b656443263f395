/*
 * Source of the current time; Horloger answers with new Date().
 */
package InterGest.util;

import java.util.Date;

public interface TimeProvider {
	public Date getTime();
}
