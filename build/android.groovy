// Build step for plain Maven: puts every resolved aar's classes.jar on the classpath, runs Debian's aapt once
// (R classes and the resources apk that Robolectric loads) and makes the stand-in server's TLS key.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarsDir = new File(target, 'aars')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarsDir, "${a.groupId}_${a.artifactId}")
    if (!dir.exists()) {
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.bytes = zip.getInputStream(e).bytes
            }
        }
        // aapt 1 (framework API 29) knows neither the short id form nor android:lStar (API 31)
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def text = f.text
            def patched = text.replaceAll(/<id name="/, '<item type="id" name="')
                    .replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
                    .replaceAll(/\s*<item name="android:lStar">[^<]*<\/item>/, '')
                    .replaceAll(/\s*android:lStar="[^"]*"/, '')
            if (patched != text) f.text = patched
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (jar.exists()) {
        a.file = jar
        a.artifactHandler = handler
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def pkg = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
    if (pkg.find()) packages << pkg.group(1)
}

def out = new File(project.properties['aapt.out'])
def apk = new File(project.properties['resources.apk'])
out.mkdirs()
apk.parentFile.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$base/src/main/res"]
if (new File(base, 'stubs/res').exists()) cmd += ['-S', "$base/stubs/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', "$base/src/main/assets", '--custom-package', 'com.syrafen.apps.aiapp',
        '--extra-packages', packages.unique().join(':'), '-J', out.path, '-F', apk.path]
def run = { List c ->
    def p = c.execute()
    def err = new StringBuilder()
    p.consumeProcessOutput(err, err)
    if (p.waitFor() != 0) throw new RuntimeException("${c[0]} failed:\n$err")
}
run(cmd)

// Test-only resources (src/test/res) go into an apk of their own, never into the app's: a test installs it as
// another package (Robolectric loads its resources from the package's sourceDir).
def testRes = new File(base, 'src/test/res')
if (testRes.exists()) {
    def dir = new File(apk.parentFile, 'testres')
    dir.mkdirs()
    new File(dir, 'AndroidManifest.xml').text = '<manifest package="com.syrafen.apps.aiapp.testres"/>'
    run(['aapt', 'package', '-f', '-M', "$dir/AndroidManifest.xml", '-I', '/usr/share/android-framework-res/framework-res.apk',
         '-S', testRes.path, '-F', "$dir/resources.ap_"])
}

def certs = new File(project.properties['certs.dir'])
def hosts = new File(base, 'stubs/server/hostnames.txt')
def ks = new File(certs, 'server.p12')
if (hosts.exists() && (!ks.exists() || ks.lastModified() < hosts.lastModified())) {
    certs.mkdirs()
    certs.listFiles().each { it.delete() }
    def pass = project.properties['certs.password']
    def san = hosts.readLines()*.trim().findAll { it }.collect { "dns:$it" }.join(',')
    run(['keytool', '-genkeypair', '-keyalg', 'EC', '-groupname', 'secp256r1', '-alias', 'server', '-dname', 'CN=localhost',
         '-ext', "SAN=$san", '-validity', '3650', '-storetype', 'PKCS12', '-keystore', ks.path, '-storepass', pass, '-keypass', pass])
    def cer = new File(certs, 'server.cer')
    run(['keytool', '-exportcert', '-alias', 'server', '-keystore', ks.path, '-storepass', pass, '-file', cer.path])
    run(['keytool', '-importcert', '-noprompt', '-alias', 'server', '-file', cer.path, '-storetype', 'PKCS12',
         '-keystore', new File(certs, 'trust.p12').path, '-storepass', pass])
}
