/*
 * Creates a p2 agent in a temporary directory and configures two JRE units into a fresh profile,
 * running only the configure phase, to check the ini that SetVMAction edits. The first unit's only
 * instruction is setVM, which must put the VM line in front of the ini's existing lines. The
 * second unit runs setVM and then a native copy that fails, so the engine rolls back and setVM's
 * undo must leave the ini as the first unit wrote it. check counts results into passed and failed,
 * which the application prints and returns.
 */
package com.zendanix.edge.bootcheck;

import com.zendanix.edge.prov2.client.common.touchpoint.SetVMAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs inside the assembled program: the p2 engine configures a JRE unit whose instructions call the launcher
 * touchpoint action of 056 (setVM), which writes the VM line into the launcher ini; then a second JRE unit whose
 * configure fails after setVM, so that the engine undoes it and the ini is as before. Prints one PASS or FAIL line a
 * check and the closing count; returns the number of failures.
 */
public class VmActionCheckApplication implements IApplication {

	private static final String SET_VM = "com.zendanix.edge.prov2.client.common.setVM();";

	private int passed;
	private int failed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Uses the path SetVMAction itself resolves, then overwrites the file with two known lines
		// so the expected content is fixed.
		Path ini = Path.of(new SetVMAction().getPathToIniFile());
		Files.writeString(ini, "-vmargs\n-Xmx512m\n");
		Path work = Files.createTempDirectory("edge-vm");
		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IProvisioningAgent agent = bundleContext.getService(
				bundleContext.getServiceReference(IProvisioningAgentProvider.class)).createAgent(work.toUri());
		try {
			IProfile profile = agent.getService(IProfileRegistry.class).addProfile("vmcheck");
			IStatus configured = configure(agent, profile, jre("17.0.1", SET_VM));
			// The expected folder depends on the architecture: server on x86_64, client on
			// anything else.
			String folder = Platform.getOSArch().equals("x86_64") ? "server" : "client";
			// The VM path embeds the unit's id and version joined by an underscore, and the ini's
			// old lines follow it unchanged.
			List<String> written = List.of("vm.location=Common/binary/a.jre.check_17.0.1/bin/" + folder + "/jvm.dll",
					"-vmargs", "-Xmx512m");
			check("setVM configured (" + configured + ")", configured.isOK());
			check("setVM wrote the VM line first into " + ini, Files.readAllLines(ini).equals(written));

			// the native touchpoint's copy fails without its source: the engine undoes the phase
			IStatus failed = configure(agent, profile,
					jre("17.0.2", SET_VM + "org.eclipse.equinox.p2.touchpoint.natives.copy(target:" + work + ");"));
			check("the second unit failed (" + failed + ")", !failed.isOK());
			// Compared with the first unit's result, not the original two lines: the undo only
			// reverts what the failed configure did.
			check("setVM's undo restored the ini", Files.readAllLines(ini).equals(written));
		} finally {
			// Runs even when a check throws, so the agent is stopped and the ini removed.
			agent.stop();
			Files.delete(ini);
		}
		// The IStatus named failed lives only inside the try; here failed is the counter.
		System.out.println(passed + " passed, " + failed + " failed");
		return failed;
	}

	private static IStatus configure(IProvisioningAgent agent, IProfile profile, IInstallableUnit unit) {
		IEngine engine = agent.getService(IEngine.class);
		// A null provisioning context and a phase set with configure alone, so the unit is
		// configured without collecting or installing artifacts.
		IProvisioningPlan plan = engine.createPlan(profile, null);
		plan.addInstallableUnit(unit);
		return engine.perform(plan, PhaseSetFactory.createPhaseSetIncluding(new String[] { PhaseSetFactory.PHASE_CONFIGURE }),
				new NullProgressMonitor());
	}

	/** A JRE unit of the native touchpoint with the given configure instructions. */
	private static IInstallableUnit jre(String version, String configure) {
		InstallableUnitDescription unit = new InstallableUnitDescription();
		// Both units share this id and differ only in version.
		unit.setId("a.jre.check");
		unit.setVersion(Version.create(version));
		unit.setCapabilities(new IProvidedCapability[] { MetadataFactory
				.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, "a.jre.check", Version.create(version)) });
		unit.setTouchpointType(MetadataFactory.createTouchpointType("org.eclipse.equinox.p2.native", Version.create("1.0.0")));
		unit.addTouchpointData(MetadataFactory.createTouchpointData(
				Map.of("configure", MetadataFactory.createTouchpointInstruction(configure, null))));
		return MetadataFactory.createInstallableUnit(unit);
	}

	private void check(String what, boolean ok) {
		System.out.println((ok ? "PASS " : "FAIL ") + what);
		if (ok) {
			passed++;
		} else {
			failed++;
		}
	}

	@Override
	public void stop() {
		// nothing to stop
	}
}
