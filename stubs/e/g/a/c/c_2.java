// Stand-in for the channel (CP) SDK e.g.a.*: the callback the SDK answers through (action 1 = init,
// result 1 = success, 2 = failure; loginInfo is set by a login).
package e.g.a.c;

public interface c_2 {
    void a(int action, int result, String loginInfo);
}
