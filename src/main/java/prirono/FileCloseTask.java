/*
 * Logs the stack trace recorded when a FileTokenizer was opened, then closes its reader;
 * FileTokenizer.finalize dispatches this task through Launcher while the reader is still open.
 */
package prirono;

/** Closes a file tokenizer that was left open. */
final
class FileCloseTask
  implements ThrowingRunnable {
    final FileTokenizer tokenizer;

    FileCloseTask(FileTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }


    public void run()  throws Throwable {
          boolean flag = FileTokenizer.debugFlag;

          LogFacade.logTagged("{%]zlp" + "{%]tm+" + FileTokenizer.getPath(tokenizer), 5, "{%]7os");
          tokenizer.stop();

          if (Waiter.debugFlag) {
              FileTokenizer.debugFlag = !flag;
          }
    }
}
