package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests of a class share one example host, opened on a workspace of their own.
 */
abstract class HostTest {

	@TempDir
	static Path workspace;
	static PlugInHost host;

	@BeforeAll
	static void open() throws Exception {
		host = new PlugInHost(workspace);
	}

	@AfterAll
	static void close() {
		host.close();
	}
}
