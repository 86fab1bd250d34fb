package weaver.interfaces.schedule;

/**
 * 宿主平台调度器的替身（stubs/），也是程序的入口：
 * 参数为任务类名和 name=value 任务参数；创建任务，经 setter 传入每个参数，执行一次 execute()。
 */
public class CronJobRunner {

    public static void main(String[] args) throws Exception {
        BaseCronJob job = (BaseCronJob) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, eq);
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            job.getClass().getMethod(setter, String.class).invoke(job, args[i].substring(eq + 1));
        }
        job.execute();
    }
}
