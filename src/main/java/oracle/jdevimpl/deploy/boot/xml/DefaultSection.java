package oracle.jdevimpl.deploy.boot.xml;

/**
 * The <defaults> of a build script: parameters and variables that every task starts from.
 */
public class DefaultSection extends DeployTask
{
}
