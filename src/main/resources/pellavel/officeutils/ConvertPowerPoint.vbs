' Converts the presentation in the first argument to the PDF in the second argument with
' Microsoft PowerPoint. Exits 0 only when the PDF was written.
On Error Resume Next
Dim app, pres, failed
Set app = CreateObject("PowerPoint.Application")
If Err.Number <> 0 Then WScript.Quit 1
' FileName, ReadOnly, Untitled, WithWindow
Set pres = app.Presentations.Open(WScript.Arguments(0), True, False, False)
' 32 = ppSaveAsPDF
If Err.Number = 0 Then pres.SaveAs WScript.Arguments(1), 32
failed = (Err.Number <> 0)
pres.Close
app.Quit
If failed Then WScript.Quit 1
WScript.Quit 0
