package com.fentario.docfilter;

import com.fentario.docfilter.util.FileUtil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test helper: writes a settings file like conf/in2docfilter.ini, with absolute paths
 * (tests run from the project's root) and the extra lines given, and loads it through
 * DocFilter.setConfigFile as the programs do.
 */
public class TestConf {

	public static File stub(String name) throws IOException {
		// Relative to the working folder, which is the project root in tests.
		return new File("stubs", name).getCanonicalFile();
	}

	public static File load(File dir, String... lines) throws Exception {
		File ini = new File(dir, "in2docfilter.ini");
		FileUtil.String2File(ini(dir.getCanonicalPath(), lines), ini, "UTF-8");
		// Clears the shared settings and registered external extensions so a previous test's
		// values cannot leak in.
		FilterProperties.getInstance().clear();
		FilterProperties.ExternExt.clear();
		DocFilter.setConfigFile(ini);
		return ini;
	}

	/** A program's home: root/conf/in2docfilter.ini (TEMP_DIR=../temp), root/temp and root/work, the working folder to start it from (as target/). */
	public static File home(File root, String... lines) throws Exception {
		new File(root, "temp").mkdirs();
		File work = new File(root, "work");
		work.mkdirs();
		// TEMP_DIR stays relative so that it resolves from the work folder.
		FileUtil.String2File(ini("../temp", lines), new File(root, "conf/in2docfilter.ini"), "UTF-8");
		return work;
	}

	private static String ini(String temp, String... lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Extra lines come after the defaults, so a repeated key such as "DEHENKEN_PARSER="
		// appears last.
		sb.append("TEMP_DIR=").append(temp).append('\n');
		sb.append("DEFAULT_ENCODING=UTF-8\n");
		sb.append("PDF_PARSER=").append(stub("pdf-parser")).append('\n');
		sb.append("HWP_PARSER=").append(stub("hwp-parser")).append('\n');
		sb.append("DEHENKEN_PARSER=").append(stub("dehenken")).append('\n');
		sb.append("DEHENKEN.CONF_FILE=").append(stub("dehenken")).append('\n');
		for (String line : lines)
			sb.append(line).append('\n');
		return sb.toString();
	}

	/** Runs main with args in a new JVM (this class path) from dir, stdin (or nothing) as its input; checks it exits 0 and returns what it printed. */
	public static String run(File dir, String stdin, String main, String... args) throws Exception {
		// The child uses the same java executable and class path as this test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged, so printed stack traces are part of the returned text.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// stdin is closed right after writing, so a program reading it reaches end of input.
		try (OutputStream in = p.getOutputStream()) {
			if (stdin != null)
				in.write(stdin.getBytes("UTF-8"));
		}
		// All output is read before waitFor so that a full pipe cannot block the child.
		// readAllBytes needs Java 9 or later.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/** the files this process holds open (Linux) */
	public static Set<String> openFiles() throws Exception {
		Set<String> names = new HashSet<String>();
		// This works only where /proc exists. Links that vanish while being read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try { names.add(Files.readSymbolicLink(fd.toPath()).toString()); } catch (Exception e) { }
		return names;
	}

	public static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileUtil.String2File(text, f, "UTF-8");
		return f;
	}
}
