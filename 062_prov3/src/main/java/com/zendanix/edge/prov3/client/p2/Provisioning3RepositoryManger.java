package com.zendanix.edge.prov3.client.p2;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.p2.Activator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.artifact.repository.simple.SimpleArtifactRepository;
import org.eclipse.equinox.internal.p2.artifact.repository.simple.SimpleArtifactRepositoryIO;
import org.eclipse.equinox.internal.p2.metadata.repository.MetadataRepositoryIO;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;

/**
 * Wrapper class for holding a collection of Artifact repositories and one Metadata repository.
 *
 */
public class Provisioning3RepositoryManger {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * The metadata repository comes inline in the plan answer and has no location of its own; the
	 * reader names this one in parse errors.
	 */
	private static final String INLINE_REPOSITORY_LOCATION = "file:metadataRepositoryForAdditions";

	private IProvisioningAgent agent;
	private List<IArtifactRepository> artifactRepositories = new ArrayList<>();
	/**
	 * Stays null until a metadata load succeeds; Provisioning3Context treats null as no metadata.
	 */
	private IMetadataRepository metadataRepository = null;

	public Provisioning3RepositoryManger(IProvisioningAgent agent) {
		this.agent = agent;
	}

	/**
	 * Converts uri and the artifact repository XML into an IArtifactRepository.
	 * 
	 * The repository is added to the list of repositories in the manager class.
	 * 
	 * @param uri
	 * @param xml
	 * @return artifactRepository object.
	 */
	public IArtifactRepository loadArtifactRepository(String uri, String xml) {
		IArtifactRepository repository = null;
		SimpleArtifactRepositoryIO artifactRepositoryIO = new SimpleArtifactRepositoryIO(agent);
		try (InputStream stream = new ByteArrayInputStream(xml.getBytes())) {
			// Read at uri (the reader names its location in parse errors), not locked; the location
			// is set afterwards from uri. The cast requires the XML to describe a simple artifact
			// repository.
			repository = artifactRepositoryIO.read(new URI(uri), stream, new NullProgressMonitor(), false);
			((SimpleArtifactRepository) repository).initializeAfterLoad(new URI(uri));
			// Added only when both the URI parse and the read succeed.
			artifactRepositories.add(repository);
		} catch (IOException | ProvisionException | URISyntaxException e) {
			logger.severe("Unable to read artifact repository from String", e);
		}
		return repository;
	}

	public IMetadataRepository loadMetadataRepository(String xml) {
		try (InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
			// Replaces any earlier metadata repository. If reading fails, the field keeps its
			// previous value, and that earlier repository, or null, is returned.
			metadataRepository = new MetadataRepositoryIO(agent).read(new URL(INLINE_REPOSITORY_LOCATION), stream, new NullProgressMonitor());
		} catch (IOException | ProvisionException e) {
			logger.severe("Unable to read metadata repository from String", e);
		}
		return metadataRepository;
	}

	/**
	 * @return the artifactRepositories
	 */
	public List<IArtifactRepository> getArtifactRepositories() {
		// Returns the live list, not a copy; changes to it affect what Provisioning3Context
		// queries.
		return artifactRepositories;
	}
	
	/**
	 * @return the metadataRepository
	 */
	public IMetadataRepository getMetadataRepository() {
		return metadataRepository;
	}
}
