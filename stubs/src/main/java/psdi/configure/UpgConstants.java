package psdi.configure;

/**
 * Stand-in for the host's upgrade framework: the interface every upgrade script implements. The
 * two scripts use none of its members, so it holds none.
 */
public interface UpgConstants
{
}
