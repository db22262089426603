/* Stand-in for the hosting platform: the status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus { ADDNEW, EDIT, VIEW }
