/*
 * Runs an external program on a TIF file and waits for it to exit. It then copies the XML file
 * found beside the source to the target path, and succeeds when the target is non-empty. The
 * program path comes from the static TIF_PARSER field, which supplies the first command-line
 * argument.
 */
package com.fentario.docfilter.tif;

import com.fentario.docfilter.util.FilterUtil;

import java.io.File;

public class TifParser {

    private String s_path;
    public static String TIF_PARSER = "";
    
    /**
     * tif  file에서 xml을 추출한다.
     * @param source tif 절대경로 
     * @param target 생성될 xml 파일 절대경로
     */
  public boolean tif2xml( String source,  String target){
      s_path = source;
      boolean ret = false;
      boolean b_process = true;
      // Number of 500 ms polls, giving the program about 1024 × 0.5 = 512 seconds before it is
      // destroyed.
      int timeout = 1024;
      
      try {
          
          File file_source = new File (source);
          if(!file_source.exists()){
              return ret;
          }
          
          // Forward slashes become backslashes before the path is passed to the program and used
          // to derive the XML path.
          source = source.replace('/', '\\');
          String exe_para[] = new String[2];
            exe_para[0] = TIF_PARSER;
            exe_para[1] = source;
          Process process_tif = new ProcessBuilder(exe_para).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();    // 출력은 읽지 않으므로 버린다
          for(int i = 0; i < timeout; i++){
              if(process_tif != null) {
                  try {
                      // exitValue throws while the process is still running, so the catch below is
                      // what makes the loop wait.
                      process_tif.exitValue();    // 정상 쓰레드 종료
                      b_process = false; 
                      break;
                  }catch (Exception e) {
                      Thread.sleep(500);    // 실행대기
                  }
              }
          }
          if(b_process){
              process_tif.destroy();        // 쓰레드 정지
          }
          
          // Drops the last three characters and appends xml, e.g. C:\doc\a.tif becomes
          // C:\doc\a.xml.
          String xmlfile = source.substring(0, source.length() - 3) + "xml";
          FilterUtil.copyFile(xmlfile, target);
          
          // 목적파일 체크..
          File file_target = new File (target);
          // The result depends only on the target existing with non-zero length, not on the
          // program's exit status.
          if(file_target.exists() && file_target.length() > 0){
              ret = true;
          }
      }catch (Exception e) {
          e.printStackTrace();
          ret = false;
      }
      return ret;
  }
}
