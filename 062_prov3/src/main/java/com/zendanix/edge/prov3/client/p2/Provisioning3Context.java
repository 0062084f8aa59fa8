/*
 * Exposes a repository manager's contents to the p2 engine as a provisioning context. Metadata
 * queries go to the manager's single metadata repository. Artifact-repository queries come back to
 * this object, which runs them over the manager's artifact list. Each call reads the manager
 * afresh, so repositories loaded into it after construction are seen.
 */
package com.zendanix.edge.prov3.client.p2;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;

/**
 * Provisioning context backed by the repositories held in a {@link Provisioning3RepositoryManger}.
 */
public class Provisioning3Context extends ProvisioningContext implements IQueryable<IArtifactRepository>  {

	private Provisioning3RepositoryManger manager;
	
	public Provisioning3Context(IProvisioningAgent agent, Provisioning3RepositoryManger manager) {
		super(agent);
		this.manager = manager;
	}
	
	@Override
	public IQueryResult<IArtifactRepository> query(IQuery<IArtifactRepository> query, IProgressMonitor monitor) {
		// Runs the query over the manager's live list, so an artifact repository added to it later
		// is included.
		return query.perform(manager.getArtifactRepositories().listIterator());
	}
	
	@Override
	public IQueryable<IInstallableUnit> getMetadata(IProgressMonitor monitor) {
		IMetadataRepository metadataRepository = manager.getMetadataRepository();
		// With no metadata repository loaded yet, an empty set yields a compound queryable that
		// matches nothing instead of failing on null.
		Set<IMetadataRepository> repositories = metadataRepository == null ? new HashSet<IMetadataRepository>() : Stream.of(metadataRepository).collect(Collectors.toSet());
		return QueryUtil.compoundQueryable(repositories);
	}
	
	@Override
	public IQueryable<IArtifactRepository> getArtifactRepositories(IProgressMonitor monitor) {
		// Returning this routes the engine's artifact-repository queries to query above.
		return this;
	}

}
