// Stand-in for the channel (CP) SDK e.g.a.*, a sign-in service that is not rebuilt: the SDK interface.
package e.g.a.c;

public interface b_2 {
}
