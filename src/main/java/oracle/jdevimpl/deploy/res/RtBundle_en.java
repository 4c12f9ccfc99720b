/*
 * English locale variant of RtBundle that adds nothing and inherits all its contents.
 */
package oracle.jdevimpl.deploy.res;

public class RtBundle_en extends RtBundle {}
