// Stand-in for the IDE that hosts the runner (see README): a project file; its <profile .../>
// entries are read by DeploymentProfiles.
package oracle.ide.model;

public class Project extends Node implements DataContainer
{
}
