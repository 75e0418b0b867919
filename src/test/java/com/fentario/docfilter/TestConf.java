package com.fentario.docfilter;

import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Test helper: writes a settings file like conf/in2docfilter.ini, with absolute paths
 * (tests run from the project's root) and the extra lines given, and loads it through
 * DocFilter.setConfigFile as the programs do.
 */
public class TestConf {

	public static File stub(String name) throws IOException {
		return new File("stubs", name).getCanonicalFile();
	}

	public static File load(File dir, String... lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("TEMP_DIR=").append(dir.getCanonicalPath()).append('\n');
		sb.append("DEFAULT_ENCODING=UTF-8\n");
		sb.append("PDF_PARSER=").append(stub("pdf-parser")).append('\n');
		sb.append("HWP_PARSER=").append(stub("hwp-parser")).append('\n');
		sb.append("DEHENKEN_PARSER=").append(stub("dehenken")).append('\n');
		sb.append("DEHENKEN.CONF_FILE=").append(stub("dehenken")).append('\n');
		for (String line : lines)
			sb.append(line).append('\n');
		File ini = new File(dir, "in2docfilter.ini");
		FileUtil.String2File(sb.toString(), ini, "UTF-8");
		FilterProperties.getInstance().clear();
		FilterProperties.ExternExt.clear();
		DocFilter.setConfigFile(ini);
		return ini;
	}

	public static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileUtil.String2File(text, f, "UTF-8");
		return f;
	}
}
