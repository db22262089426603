/* Stand-in for the hosting platform: the time service a filter builder is given (no member is called here). */
package kd.bos.service;

public class TimeService {
}
