/* Stand-in for the hosting platform: the user service a filter builder is given (no member is called here). */
package kd.bos.servicehelper.user;

public class UserService {
}
