/* Stand-in for the vendor's DataExpress DataModule: an empty marker interface. */
package com.borland.dx.dataset;

public interface DataModule {
}
